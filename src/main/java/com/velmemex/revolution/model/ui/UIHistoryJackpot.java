/*
 * Bundles a history jackpot with its location and machine for a HISTORY_JACKPOT row; the
 * constructor stores the three references as given, with no checks, so any may be null.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.jackpot.HistoryJackpot;
import com.velmemex.revolution.model.location.Location;

public class UIHistoryJackpot implements BaseModel {
    public Location location;
    public Machine machine;
    public HistoryJackpot jackpot;

    public UIHistoryJackpot(HistoryJackpot jackpot, Location location, Machine machine){
        this.jackpot = jackpot;
        this.location = location;
        this.machine = machine;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.HISTORY_JACKPOT;
    }
}
