/*
 * Adds one machine's credit, game count and average bet to the shared totals, read from JSON or
 * restored from a Parcel. init zeroes all three after the base constructor, and the JSON
 * constructor then overwrites each of them, so a missing key leaves 0.0 or 0. Base totals are
 * written and read before these three values, so the parcel layout is the seven Result fields
 * followed by credit, games and average bet.
 */
package com.velmemex.revolution.model.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONObject;

public class MachineStatisticsResult extends Result {

    public BigDecimal currentCredit;

    public BigInteger totalGames;

    public BigDecimal averageBet;

    private void init() {
        this.currentCredit = BigDecimal.ZERO;
        this.totalGames = BigInteger.ZERO;
        this.averageBet = BigDecimal.ZERO;
    }

    public MachineStatisticsResult(JSONObject jsonObject) {
        super(jsonObject);
        init();

        // A missing current_credit gives BigDecimal.valueOf(0.0), which prints as 0.0. The default
        // constructor leaves BigDecimal.ZERO, which prints as 0.
        currentCredit = BigDecimal.valueOf(jsonObject.optDouble("current_credit", 0));
        totalGames = BigInteger.valueOf(jsonObject.optLong("total_games", 0));
        averageBet = BigDecimal.valueOf(jsonObject.optDouble("average_bet", 0));
    }

    public MachineStatisticsResult() {
        init();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads these three back as serializables in the same order,
        // casting each to its type. A changed order would fail the cast or swap values.
        dest.writeSerializable(this.currentCredit);
        dest.writeSerializable(this.totalGames);
        dest.writeSerializable(this.averageBet);
    }

    protected MachineStatisticsResult(Parcel in) {
        super(in);
        this.currentCredit = (BigDecimal) in.readSerializable();
        this.totalGames = (BigInteger) in.readSerializable();
        this.averageBet = (BigDecimal) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcelling through this CREATOR rebuilds a MachineStatisticsResult, with super(in)
     * consuming the base totals first.
     */
    public static final Parcelable.Creator<MachineStatisticsResult> CREATOR = new Parcelable.Creator<MachineStatisticsResult>() {
        @Override
        public MachineStatisticsResult createFromParcel(Parcel source) {
            return new MachineStatisticsResult(source);
        }

        @Override
        public MachineStatisticsResult[] newArray(int size) {
            return new MachineStatisticsResult[size];
        }
    };
}
