/*
 * Builds a jackpot that has already been hit from a JSON object. The Jackpot constructor reads the
 * shared fields first, then the hit amount and hit time are added, and formatDisplayName gives a
 * name that is never empty.
 */
package com.velmemex.revolution.model.jackpot;

import android.text.TextUtils;

import com.velmemex.revolution.utils.DateHelper;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONObject;

public class HistoryJackpot extends Jackpot {

    public BigDecimal hitValue;

    public Date hitDate;

    private void init() {
        this.hitValue = BigDecimal.ZERO;
    }

    public HistoryJackpot() {
        init();
    }

    public HistoryJackpot(JSONObject jsonObject) {
        super(jsonObject);
        init();

        hitValue = BigDecimal.valueOf(jsonObject.optDouble("hit_value", 0));
        try {
            // getString throws when hit_date is missing. The catch only prints the stack trace, so
            // hitDate then stays null.
            hitDate = DateHelper.parseMongoDate(jsonObject.getString("hit_date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String formatDisplayName() {
        // An empty name from optString shows as a dash.
        return TextUtils.isEmpty(name) ? "-" : name;
    }
}
