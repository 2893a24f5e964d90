/*
 * Builds a jackpot that is still running from JSON. The shared Jackpot fields come from the
 * superclass constructor, then init sets this class's values to zero and an empty list before the
 * JSON fills them in. Missing numbers stay zero, a missing machine list leaves the list empty, and
 * an unreadable start date leaves startDate null.
 */
package com.velmemex.revolution.model.jackpot;

import com.velmemex.revolution.utils.DateHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingJackpot extends Jackpot {
    public BigDecimal displayValue;

    public ArrayList<String> eligibleMachinesIds;

    public String localId;

    public Date startDate;

    public BigDecimal value;

    private void init() {
        this.displayValue = BigDecimal.ZERO;
        this.eligibleMachinesIds = new ArrayList<>();
        this.value = BigDecimal.ZERO;
    }

    public PendingJackpot() {
        init();
    }

    public PendingJackpot(JSONObject jsonObject) {
        super(jsonObject);
        init();

        displayValue = BigDecimal.valueOf(jsonObject.optDouble("display_value", 0));
        try {
            // getJSONArray throws if the key is absent or is not an array. Ids added before a
            // later getString failure stay in the list.
            JSONArray array = jsonObject.getJSONArray("eligible_machines_ids");
            for (int i = 0; i < array.length(); i++) {
                eligibleMachinesIds.add(array.getString(i));
            }
        } catch (JSONException e) {
            // the field may be missing; the list then stays empty
        }
        localId = jsonObject.optString("id_local");
        try {
            // getString throws on a missing start_date. The stack trace is printed and startDate
            // keeps null.
            startDate = DateHelper.parseMongoDate(jsonObject.getString("start_date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = BigDecimal.valueOf(jsonObject.optDouble("value", 0));
    }
}
