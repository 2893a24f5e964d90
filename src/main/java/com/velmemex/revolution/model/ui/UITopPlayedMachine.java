/*
 * Bundles a machine, its result and its location as one displayable item, each starting as a fresh
 * default instance until the three-argument constructor replaces it.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.result.MachineResult;

public class UITopPlayedMachine implements BaseModel
{
    public Machine machine = new Machine();
    public MachineResult result = new MachineResult();
    public Location location = new Location();

    public UITopPlayedMachine()
    {

    }

    /**
     * Stores the given objects as they are, without null checks, so a null argument replaces the
     * default with null.
     */
    public UITopPlayedMachine(Machine machine, MachineResult result, Location location)
    {
        this();

        this.machine = machine;
        this.result = result;
        this.location = location;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.TOP_PLAYED_SLOTS;
    }
}
