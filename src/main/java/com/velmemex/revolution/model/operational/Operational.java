/*
 * Holds location and slot counts for the OPERATIONAL view type. A JSON constructor reads the
 * counts, and the Parcelable pair writes and reads the five counts as longs in one fixed order.
 * LocationOperational builds on the counts read here.
 */
package com.velmemex.revolution.model.operational;

import android.os.Parcel;
import android.os.Parcelable;

import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.Constants;

import org.json.JSONObject;

public class Operational implements BaseModel, Parcelable {
    public long onlineLocations;

    public long totalLocations;

    public long onlineSlots;

    public long totalSlots;

    public long occupancyCount;

    public Operational(JSONObject jsonObject) {
        this();
        // optInt returns 0 for a missing key. Each value is read as an int and then widened to
        // long.
        onlineLocations = jsonObject.optInt("locations_online_count");
        totalLocations = jsonObject.optInt("locations_count");
        onlineSlots = jsonObject.optInt("slots_online_count");
        totalSlots = jsonObject.optInt("slots_count");
        occupancyCount = jsonObject.optInt("occupancy_count");
    }

    public Operational() {
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.OPERATIONAL;
    }

    /********* Parcelable ***********/
    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these same five longs back in sequence. Reordering either
        // side would mix up the counts, because a parcel has no field names.
        dest.writeLong(this.onlineLocations);
        dest.writeLong(this.totalLocations);
        dest.writeLong(this.onlineSlots);
        dest.writeLong(this.totalSlots);
        dest.writeLong(this.occupancyCount);
    }

    protected Operational(Parcel in) {
        this.onlineLocations = in.readLong();
        this.totalLocations = in.readLong();
        this.onlineSlots = in.readLong();
        this.totalSlots = in.readLong();
        this.occupancyCount = in.readLong();
    }

    /**
     * Parcel-based creation goes through this CREATOR, which returns a plain Operational.
     */
    public static final Parcelable.Creator<Operational> CREATOR = new Parcelable.Creator<Operational>() {
        @Override
        public Operational createFromParcel(Parcel source) {
            return new Operational(source);
        }

        @Override
        public Operational[] newArray(int size) {
            return new Operational[size];
        }
    };

}
