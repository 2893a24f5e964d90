/*
 * Joins a location with its operational data and its result for a LOCATION_RESULTS row; the other
 * constructor stores the three references unchanged.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.location.Location;
import com.velmemex.revolution.model.operational.LocationOperational;
import com.velmemex.revolution.model.result.LocationResult;

public class UILocationResult implements BaseModel{
    public Location location;
    public LocationOperational operational;
    public LocationResult result;

    /**
     * All three fields stay null until assigned.
     */
    public UILocationResult(){}

   public UILocationResult(Location location, LocationOperational operational, LocationResult result){
        this.location = location;
        this.operational = operational;
        this.result = result;
   }

    @Override
    public int getViewType() {
        return Constants.ViewType.LOCATION_RESULTS;
    }
}
