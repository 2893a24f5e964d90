/*
 * Jackpot totals row holding the paid value and the paid count, both zero by default.
 */
package com.velmemex.revolution.model.ui;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONObject;

public class RewardingResults implements BaseModel{
    public BigDecimal jackpotsValue;
    public BigInteger jackpotsPaid;

    public RewardingResults(){
        jackpotsValue = BigDecimal.valueOf(0);
        jackpotsPaid = BigInteger.valueOf(0);
    }

    public RewardingResults(final JSONObject json){
        this();

        // Missing keys fall back to 0; the value is read as a double first, so it carries double
        // precision rather than exact decimal digits.
        this.jackpotsValue = BigDecimal.valueOf(json.optDouble("jackpots_paid_value", 0));
        this.jackpotsPaid = BigInteger.valueOf(json.optLong("jackpots_paid_count", 0));
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.REWARDING_RESULTS;
    }
}
