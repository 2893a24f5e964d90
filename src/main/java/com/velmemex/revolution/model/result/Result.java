/*
 * Holds the money totals shared by the location and machine result models. The JSON constructor
 * maps server keys to fields, the no-argument constructor sets all seven to zero, and the Parcel
 * pair writes and reads them in one fixed order. Subclasses call super.writeToParcel before
 * writing their own fields and super(in) before reading theirs, so these seven values lead every
 * subclass parcel.
 */
package com.velmemex.revolution.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Result implements Parcelable {

    public BigDecimal currentResult;

    public BigDecimal totalIn;

    public BigDecimal billIn;

    public BigDecimal keyIn;

    public BigDecimal totalOut;

    public BigDecimal totalBet;

    public BigDecimal totalWin;

    public Result(JSONObject jsonObject) {
        // this() first sets every field to zero, and each following line replaces it. A missing
        // key gives valueOf(0.0), so a field ends up 0.0 with scale 1 instead of staying
        // BigDecimal.ZERO.
        this();
        // currentResult comes from the in_out key and keyIn from remote_in, while the other fields
        // match their key names.
        currentResult = BigDecimal.valueOf(jsonObject.optDouble("in_out", 0));
        totalIn = BigDecimal.valueOf(jsonObject.optDouble("total_in", 0));
        billIn = BigDecimal.valueOf(jsonObject.optDouble("bill_in", 0));
        keyIn = BigDecimal.valueOf(jsonObject.optDouble("remote_in", 0));
        totalOut = BigDecimal.valueOf(jsonObject.optDouble("total_out", 0));
        totalBet = BigDecimal.valueOf(jsonObject.optDouble("total_bet", 0));
        totalWin = BigDecimal.valueOf(jsonObject.optDouble("total_win", 0));
    }

    public Result() {
        this.currentResult = BigDecimal.ZERO;
        this.totalIn = BigDecimal.ZERO;
        this.billIn = BigDecimal.ZERO;
        this.keyIn = BigDecimal.ZERO;
        this.totalOut = BigDecimal.ZERO;
        this.totalBet = BigDecimal.ZERO;
        this.totalWin = BigDecimal.ZERO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BigDecimal is Serializable, so each total goes into the parcel through Java
        // serialization. The Parcel constructor must read them back in exactly this order, and
        // subclasses append their own values after the last one.
        dest.writeSerializable(this.currentResult);
        dest.writeSerializable(this.totalIn);
        dest.writeSerializable(this.billIn);
        dest.writeSerializable(this.keyIn);
        dest.writeSerializable(this.totalOut);
        dest.writeSerializable(this.totalBet);
        dest.writeSerializable(this.totalWin);
    }

    protected Result(Parcel in) {
        // Each readSerializable is cast back to BigDecimal. A mismatch with the write order would
        // still cast but put totals in the wrong fields.
        this.currentResult = (BigDecimal) in.readSerializable();
        this.totalIn = (BigDecimal) in.readSerializable();
        this.billIn = (BigDecimal) in.readSerializable();
        this.keyIn = (BigDecimal) in.readSerializable();
        this.totalOut = (BigDecimal) in.readSerializable();
        this.totalBet = (BigDecimal) in.readSerializable();
        this.totalWin = (BigDecimal) in.readSerializable();
    }

    /**
     * This CREATOR rebuilds a plain Result. Subclasses declare their own so they come back as
     * their own type.
     */
    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel source) {
            return new Result(source);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
