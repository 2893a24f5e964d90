/*
 * Holds the jackpot fields that every subclass shares and fills them from JSON with lenient opt
 * lookups, so a missing key never throws. The BigDecimal limits start at zero when the no-argument
 * constructor is used.
 */
package com.velmemex.revolution.model.jackpot;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Jackpot {

    public String name;

    public String locationId;

    public double contribution;

    public BigDecimal maxDisplayValue = BigDecimal.ZERO;

    public BigDecimal maxHitValue = BigDecimal.ZERO;

    public BigDecimal minDisplayValue = BigDecimal.ZERO;

    public BigDecimal minHitValue = BigDecimal.ZERO;

    public int countEligibleMachines;

    public Jackpot(JSONObject jsonObject) {
        this();

        name = jsonObject.optString("name");
        locationId = jsonObject.optString("id_sala");
        contribution = jsonObject.optDouble("contribution", 0);
        // A missing key reads as 0 and goes through BigDecimal.valueOf(double), which uses the
        // double's string form. So 0 becomes 0.0 with scale 1, not the scale 0 of BigDecimal.ZERO.
        maxDisplayValue = BigDecimal.valueOf(jsonObject.optDouble("max_display_value", 0));
        maxHitValue = BigDecimal.valueOf(jsonObject.optDouble("max_hit_value", 0));
        minDisplayValue = BigDecimal.valueOf(jsonObject.optDouble("min_display_value", 0));
        minHitValue = BigDecimal.valueOf(jsonObject.optDouble("min_hit_value", 0));
        // optInt gives 0 when the key is missing.
        countEligibleMachines = jsonObject.optInt("number_of_eligible_machines");
    }

    public Jackpot() {
    }
}
