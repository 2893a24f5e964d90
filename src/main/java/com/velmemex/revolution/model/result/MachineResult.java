/*
 * Extends the shared in/out totals with one machine's credit, game count, yield and last bet, read
 * from JSON or restored from a Parcel. init zeroes the BigDecimal and BigInteger fields after the
 * base constructor, and the JSON constructor then overwrites three of them while lastBet keeps its
 * zero. Writing to a parcel calls the base class first, so the seven base totals come before these
 * four values in the stream.
 */
package com.velmemex.revolution.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONObject;

public class MachineResult extends Result {

    public BigDecimal currentCredit;

    public BigInteger totalGames;

    public double yieldPercentOfBet;

    public BigDecimal lastBet;

    private void init() {
        currentCredit = BigDecimal.ZERO;
        totalGames = BigInteger.ZERO;
        lastBet = BigDecimal.ZERO;
    }

    public MachineResult(JSONObject jsonObject) {
        super(jsonObject);
        init();

        // The key here is current_credits, with a trailing s, while MachineStatisticsResult reads
        // current_credit.
        currentCredit = BigDecimal.valueOf(jsonObject.optDouble("current_credits", 0));
        // optLong gives 0 for a missing key, and BigInteger.valueOf takes the long exactly.
        totalGames = BigInteger.valueOf(jsonObject.optLong("total_games", 0));
        yieldPercentOfBet = jsonObject.optDouble("yield_percent_of_bet", 0);
    }

    public MachineResult() {
        init();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor must read in this same order: the serializable credit, the
        // serializable game count, the double through readDouble, then the serializable last bet.
        dest.writeSerializable(this.currentCredit);
        dest.writeSerializable(this.totalGames);
        dest.writeDouble(this.yieldPercentOfBet);
        dest.writeSerializable(this.lastBet);
    }

    protected MachineResult(Parcel in) {
        super(in);
        this.currentCredit = (BigDecimal) in.readSerializable();
        this.totalGames = (BigInteger) in.readSerializable();
        this.yieldPercentOfBet = in.readDouble();
        this.lastBet = (BigDecimal) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcelling through this CREATOR calls the Parcel constructor, which reads the base totals
     * through super(in) before these fields.
     */
    public static final Parcelable.Creator<MachineResult> CREATOR = new Parcelable.Creator<MachineResult>() {
        @Override
        public MachineResult createFromParcel(Parcel source) {
            return new MachineResult(source);
        }

        @Override
        public MachineResult[] newArray(int size) {
            return new MachineResult[size];
        }
    };
}
