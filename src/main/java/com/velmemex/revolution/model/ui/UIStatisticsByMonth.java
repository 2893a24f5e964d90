package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.result.MachineStatisticsResult;

import java.util.Date;
import java.util.List;

public class UIStatisticsByMonth implements BaseModel
{
    public Date date;
    public MachineStatisticsResult result = new MachineStatisticsResult();

    public UIStatisticsByMonth()
    {

    }

    public UIStatisticsByMonth(Date date, List<MachineStatisticsResult> resultsList)
    {
        this();

        this.date = date;

        for (MachineStatisticsResult item : resultsList)
        {
            result.currentCredit = result.currentCredit.add(item.currentCredit);
            result.totalIn = result.totalIn.add(item.totalIn);
            result.totalOut = result.totalOut.add(item.totalOut);
            result.totalBet = result.totalBet.add(item.totalBet);
            result.totalGames = result.totalGames.add(item.totalGames);
            result.averageBet = result.averageBet.add(item.averageBet);
        }
    }

    public UIStatisticsByMonth(Date date, MachineStatisticsResult result)
    {
        this();

        this.date = date;
        this.result = result;
    }

    @Override
    public int getViewType() {
        return 2100;
    }
}
