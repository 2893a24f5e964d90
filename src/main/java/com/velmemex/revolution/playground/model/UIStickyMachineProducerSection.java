/*
 * Model for the STICKY_SECTION rows of the machine producers list, bound both by the section row
 * holder and by the pinned header.
 */
package com.velmemex.revolution.playground.model;

import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.Constants;

/**
 * A sticky header showing a producer name and its profit.
 */
public class UIStickyMachineProducerSection implements BaseModel {
    public String name;
    /**
     * A fraction, shown times 100 as a percentage: 0.05 reads 5.00%.
     */
    public double profit;

    public UIStickyMachineProducerSection(String name, double profit) {
        this.name = name;
        this.profit = profit;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.STICKY_SECTION;
    }
}
