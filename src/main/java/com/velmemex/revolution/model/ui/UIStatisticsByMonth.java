/*
 * Holds statistics tied to a date for display, built either from a ready result or by summing a
 * list of results field by field and deriving the average bet from the sums.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.result.MachineStatisticsResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class UIStatisticsByMonth implements BaseModel
{
    public Date date;
    public MachineStatisticsResult result = new MachineStatisticsResult();

    public UIStatisticsByMonth()
    {

    }

    /**
     * Each item is added onto the field-initialized result; an empty list leaves it as created and
     * a null list throws NullPointerException. 90 bet over 4 games averages to 22.50 (two places,
     * HALF_UP), and zero games give zero.
     */
    public UIStatisticsByMonth(Date date, List<MachineStatisticsResult> resultsList)
    {
        this();

        this.date = date;

        for (MachineStatisticsResult item : resultsList)
        {
            result.currentCredit = result.currentCredit.add(item.currentCredit);
            result.currentResult = result.currentResult.add(item.currentResult);
            result.totalIn = result.totalIn.add(item.totalIn);
            result.totalOut = result.totalOut.add(item.totalOut);
            result.totalBet = result.totalBet.add(item.totalBet);
            result.totalGames = result.totalGames.add(item.totalGames);
        }
        // The average bet is the total bet over the total games, as for a single result.
        result.averageBet = result.totalGames.signum() == 0 ? BigDecimal.ZERO
                : result.totalBet.divide(new BigDecimal(result.totalGames), 2, RoundingMode.HALF_UP);
    }

    public UIStatisticsByMonth(Date date, MachineStatisticsResult result)
    {
        this();

        this.date = date;
        // Stores the caller's object itself, not a copy.
        this.result = result;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.STATISTICS_BY_MONTH;
    }
}
