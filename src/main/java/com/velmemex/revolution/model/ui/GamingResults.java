/*
 * Result subclass shown as a gaming results row. It can be built empty, from JSON, from a Parcel,
 * or as a per-slot average of another result. Parcel reading and writing are left to Result, and
 * CREATOR lets Android rebuild instances from a Parcel.
 */
package com.velmemex.revolution.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.velmemex.revolution.model.operational.Operational;
import com.velmemex.revolution.model.result.Result;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class GamingResults extends Result implements BaseModel {

    public GamingResults(){
        super();
    }

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GamingResults> CREATOR = new Parcelable.Creator<GamingResults>() {
        @Override
        public GamingResults createFromParcel(Parcel in) {
            return new GamingResults(in);
        }

        @Override
        public GamingResults[] newArray(int size) {
            return new GamingResults[size];
        }
    };

    public GamingResults(GamingResults result, Operational operational){
        super();
        // Either argument being null, or totalSlots being zero or negative, leaves the fields as
        // Result's no-argument constructor set them.
        if(result == null){
            return;
        }

        if(operational == null){
            return;
        }

        //compute slot machine medium
        if(operational.totalSlots > 0){
            // Each field is divided by the slot count, kept to two decimals and rounded away from
            // zero; e.g. a currentResult of 100 over 3 slots gives 33.34. Every field of result
            // must be non-null here.
            this.currentResult = result.currentResult.divide(BigDecimal.valueOf(operational.totalSlots), 2, RoundingMode.UP);
            this.totalIn = result.totalIn.divide(BigDecimal.valueOf(operational.totalSlots), 2, RoundingMode.UP);
            this.billIn = result.billIn.divide(BigDecimal.valueOf(operational.totalSlots), 2, RoundingMode.UP);
            this.keyIn = result.keyIn.divide(BigDecimal.valueOf(operational.totalSlots), 2, RoundingMode.UP);
            this.totalOut = result.totalOut.divide(BigDecimal.valueOf(operational.totalSlots), 2, RoundingMode.UP);
            this.totalBet = result.totalBet.divide(BigDecimal.valueOf(operational.totalSlots), 2, RoundingMode.UP);
            this.totalWin = result.totalWin.divide(BigDecimal.valueOf(operational.totalSlots), 2,  RoundingMode.UP);
        }
    }

    /**
     * Convert constructor that build a gaming result from a json object.
     *
     * @param json - the input parameter.
     */
    public GamingResults(final JSONObject json) {
        super(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    protected GamingResults(Parcel in) {
        super(in);
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.GAMING_RESULTS;
    }
}
