package com.velmemex.revolution.playground;

import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;
import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.Constants;

/**
 * A producer's result drawn as a fill bar. Both fields start filled, so callers set their values
 * directly.
 */
public class UIMachineResultByProducer implements BaseModel {
    public Machine machine;
    public MachineResult result;

    {
        machine = new Machine();
        result = new MachineResult();
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.MACHINE_RESULT_BY_PRODUCER;
    }
}
