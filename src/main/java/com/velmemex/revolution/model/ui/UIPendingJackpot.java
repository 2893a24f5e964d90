/*
 * Pairs a pending jackpot with its location for a PENDING_JACKPOT row; the constructor stores both
 * references unchanged.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.jackpot.PendingJackpot;
import com.velmemex.revolution.model.location.Location;

public class UIPendingJackpot implements BaseModel {
    public Location location;
    public PendingJackpot jackpot;

    public UIPendingJackpot(PendingJackpot jackpot, Location location){
        this.jackpot = jackpot;
        this.location = location;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.PENDING_JACKPOT;
    }
}
