/*
 * Holds a location's id, name and address, read from JSON or left empty.
 */
package com.velmemex.revolution.model.location;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
    public String externalId;

    public String name;

    public LocationAddress address;

    public Location(JSONObject jsonObject) throws JSONException {
        // getString and getJSONObject are strict, so a missing id or address object throws
        // JSONException to the caller. The name falls back to an empty string.
        externalId = jsonObject.getString("id");
        name = jsonObject.optString("denumire");
        address = new LocationAddress(jsonObject.getJSONObject("address"));
    }

    public Location() {
        // address is set here, so it is not null on this path either.
        this.address = new LocationAddress();
    }
}
