/*
 * Copies address parts from JSON, where each missing key becomes an empty string. It keeps the
 * preformatted address_string as the text shown for display.
 */
package com.velmemex.revolution.model.location;

import org.json.JSONObject;

public class LocationAddress {

    public String address;

    public String city;

    public String village;

    public String county;

    public String country;

    public String fullAddress;

    public String getDisplayAddress() {
        // Returns the address_string value as read, not text built from the separate parts. It is
        // null after the no-argument constructor.
        return fullAddress;
    }


    public LocationAddress() {
    }

    public LocationAddress(JSONObject jsonObject) {
        this();

        address = jsonObject.optString("address");
        city = jsonObject.optString("city");
        village = jsonObject.optString("village");
        county = jsonObject.optString("county");
        country = jsonObject.optString("country");
        fullAddress = jsonObject.optString("address_string");
    }


}
