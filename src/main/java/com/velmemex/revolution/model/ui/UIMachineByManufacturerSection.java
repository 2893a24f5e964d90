/*
 * Sticky section header holding a name and a profit as a double; the empty constructor leaves them
 * null and 0.
 */
package com.velmemex.revolution.model.ui;

public class UIMachineByManufacturerSection implements BaseModel{
    public String name;
    public double profit;

    public UIMachineByManufacturerSection(){}

    public UIMachineByManufacturerSection(String name, double profit){
        this.name = name;
        this.profit = profit;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.STICKY_SECTION;
    }
}
