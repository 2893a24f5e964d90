/*
 * Derives a location's online status from the slot counts that the Operational constructor reads.
 * That status is then mapped to a lowercased label and a colour resource for display. The status
 * is decided once, in the JSON constructor, and both getters switch on it.
 */
package com.velmemex.revolution.model.operational;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringDef;

import com.velmemex.revolution.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class LocationOperational extends Operational {
    /**
     * SOURCE retention means the StringDef only guides lint checks. Any string can still be
     * assigned to status at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Status.ONLINE, Status.OFFLINE, Status.PARTIAL_ONLINE})
    public @interface Status {
        String ONLINE = "ONLINE";
        String OFFLINE = "OFFLINE";
        String PARTIAL_ONLINE = "PARTIAL_ONLINE";
    }

    public @Status
    String status;

    private void init() {
        this.status = Status.OFFLINE;
    }

    public LocationOperational() {
        init();
    }

    public LocationOperational(JSONObject jsonObject) {
        super(jsonObject);
        // Every branch assigns status, so init is not called on this path. For example, 5 of 5
        // slots online gives ONLINE, 3 of 5 gives PARTIAL_ONLINE and 0 of 5 gives OFFLINE. An
        // online count above the total also gives PARTIAL_ONLINE.
        if (onlineSlots > 0) {
            if (onlineSlots == totalSlots) {
                status = Status.ONLINE;
            } else {
                status = Status.PARTIAL_ONLINE;
            }
        } else {
            status = Status.OFFLINE;
        }
    }

    public String getStatus(Context context) {
        // PARTIAL_ONLINE falls to the default and shows the online label, so only OFFLINE shows
        // the offline text.
        switch (status) {
            case Status.OFFLINE:
                return context.getString(R.string.offline_label).toLowerCase();
            default:
                return context.getString(R.string.online_label).toLowerCase();
        }
    }

    public int getStatusColorRes() {
        @ColorRes int colorRes;
        switch (status) {
            case Status.ONLINE:
                colorRes = R.color.dark_color2;
                break;
            case Status.OFFLINE:
                colorRes = R.color.status_offline;
                break;
            case Status.PARTIAL_ONLINE:
                colorRes = R.color.status_partial_occupied;
                break;
            default:
                // Reached only when status holds a string other than the three constants.
                colorRes = 0;
        }
        return colorRes;
    }
}
