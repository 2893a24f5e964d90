/*
 * Callback for opening one machine's details at a given location.
 */
package com.velmemex.revolution.view.machines;

import com.velmemex.revolution.model.Machine;

public interface MachinesActionHandler
{
	void onSlotDetails(String clientId, String locationId, String locationName, Machine machine);
}
