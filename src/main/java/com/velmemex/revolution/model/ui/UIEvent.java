/*
 * Bundles an event with its machine and location for an EVENTS row; the no-argument constructor
 * leaves all three null, the other stores the given references.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.Event;
import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.location.Location;

public class UIEvent implements BaseModel{
    public Event event;
    public Machine machine;
    public Location location;

    public UIEvent(){
    }

    public UIEvent(Event event, Machine machine, Location location){
        this.event = event;
        this.machine = machine;
        this.location = location;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.EVENTS;
    }
}
