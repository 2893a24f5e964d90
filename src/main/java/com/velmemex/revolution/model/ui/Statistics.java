/*
 * Holds average bet, game count and two percentages for the STATISTICS row, all zero by default or
 * read from JSON.
 */
package com.velmemex.revolution.model.ui;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONObject;

public class Statistics implements BaseModel {
    public BigDecimal averageBet;
    public BigInteger totalGames;
    public BigDecimal holdPercentageOfDrop;
    public BigDecimal yieldPercentageOfBet;

    public Statistics(){
        averageBet = BigDecimal.ZERO;
        totalGames = BigInteger.ZERO;
        holdPercentageOfDrop = BigDecimal.ZERO;
        yieldPercentageOfBet = BigDecimal.ZERO;
    }

    public Statistics(final JSONObject json){
        this();

        // Each missing key yields 0; total_games is read with optInt, so it passes through an int
        // even though it is stored as a BigInteger.
        this.averageBet = BigDecimal.valueOf(json.optDouble("average_bet",0));
        this.totalGames = BigInteger.valueOf(json.optInt("total_games",0));
        this.holdPercentageOfDrop = BigDecimal.valueOf(json.optDouble("hold_percent_of_drop",0));
        this.yieldPercentageOfBet = BigDecimal.valueOf(json.optDouble("yield_percent_of_bet",0));
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.STATISTICS;
    }
}
