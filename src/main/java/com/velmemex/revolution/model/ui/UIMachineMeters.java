/*
 * Pairs a machine with its result for a MACHINE_METERS row; the empty constructor leaves both
 * null.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;

public class UIMachineMeters implements BaseModel{
    public Machine machine;
    public MachineResult result;

    public UIMachineMeters(){}

    public UIMachineMeters(Machine machine, MachineResult result){
        this.machine = machine;
        this.result = result;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.MACHINE_METERS;
    }
}
