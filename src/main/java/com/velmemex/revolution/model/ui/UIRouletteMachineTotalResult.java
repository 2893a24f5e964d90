/*
 * Sums the totals of several roulette rows into one MachineResult and online count for a
 * ROULETTE_MACHINE_TOTAL_RESULTS row.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.result.MachineResult;

import java.util.ArrayList;

public class UIRouletteMachineTotalResult implements BaseModel {

    public MachineResult result;
    public int totalOnline;

    {
        result = new MachineResult();
        totalOnline = 0;
    }

    public UIRouletteMachineTotalResult(){}

    /**
     * Adds each row's stored result and totalOnline as they stand, so rows whose computeTotals has
     * not run contribute whatever their result currently holds. The sums start from the values a
     * new MachineResult holds rather than explicit zeros; an empty list leaves those values and a
     * count of 0.
     */
    public UIRouletteMachineTotalResult(ArrayList<UIRouletteMachineResult> rouletteMachines){
        this();
        for(UIRouletteMachineResult rouletteMachine: rouletteMachines){
            result.currentResult = result.currentResult.add(rouletteMachine.result.currentResult);
            result.billIn = result.billIn.add(rouletteMachine.result.billIn);
            result.currentCredit = result.currentCredit.add(rouletteMachine.result.currentCredit);
            result.keyIn = result.keyIn.add(rouletteMachine.result.keyIn);
            result.totalBet = result.totalBet.add(rouletteMachine.result.totalBet);
            result.totalGames = result.totalGames.add(rouletteMachine.result.totalGames);
            result.totalIn = result.totalIn.add(rouletteMachine.result.totalIn);
            result.totalOut = result.totalOut.add(rouletteMachine.result.totalOut);
            result.totalWin = result.totalWin.add(rouletteMachine.result.totalWin);

            totalOnline += rouletteMachine.totalOnline;

        }

    }

    @Override
    public int getViewType() {
        return Constants.ViewType.ROULETTE_MACHINE_TOTAL_RESULTS;
    }
}
