/*
 * A location-level result that carries only the totals in Result. It passes them through the JSON,
 * empty and Parcel constructors unchanged.
 */
package com.velmemex.revolution.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LocationResult extends Result {

    public LocationResult(JSONObject jsonObject) {
        super(jsonObject);
        init();
    }

    public LocationResult() {
        init();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the base fields, which is what super(in) reads back in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
    }

    protected LocationResult(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Redeclared so that unparcelling through this CREATOR yields a LocationResult rather than a
     * plain Result.
     */
    public static final Parcelable.Creator<LocationResult> CREATOR = new Parcelable.Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel source) {
            return new LocationResult(source);
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };

    private void init() {

    }
}
