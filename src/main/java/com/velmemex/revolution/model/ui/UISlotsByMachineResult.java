/*
 * Slot machine row under SLOT_MACHINE_TOTAL_RESULTS: it holds a machine, a list of machines with a
 * parallel list of their results, and sums those results into one MachineResult with an online
 * count. The instance block makes all four object fields non-null from the start.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public class UISlotsByMachineResult implements BaseModel {
    public Machine machine;
    public MachineResult result;
    public ArrayList<Machine> machines;
    public ArrayList<MachineResult> machineResults;
    public int totalOnline;

    {
        machine = new Machine();
        result = new MachineResult();
        machines = new ArrayList<>();
        machineResults = new ArrayList<>();
    }

    /**
     * Zeroes every sum and totalOnline, then for each index of machineResults adds that result and
     * counts machines entry i if online; machines must hold at least as many entries as
     * machineResults. E.g. results with totalBet 20 and 30 and one of two machines online give
     * totalBet 50 and totalOnline 1.
     */
    public void computeTotals(){
        result.currentResult = BigDecimal.ZERO;
        result.billIn = BigDecimal.ZERO;
        result.currentCredit = BigDecimal.ZERO;
        result.keyIn = BigDecimal.ZERO;
        result.totalBet = BigDecimal.ZERO;
        result.totalGames = BigInteger.ZERO;
        result.totalIn = BigDecimal.ZERO;
        result.totalOut = BigDecimal.ZERO;
        result.totalWin = BigDecimal.ZERO;

        totalOnline = 0;

        for(int i =0; i< machineResults.size(); i++){
            result.currentResult = result.currentResult.add(machineResults.get(i).currentResult);
            result.billIn = result.billIn.add(machineResults.get(i).billIn);
            result.currentCredit = result.currentCredit.add(machineResults.get(i).currentCredit);
            result.keyIn = result.keyIn.add(machineResults.get(i).keyIn);
            result.totalBet = result.totalBet.add(machineResults.get(i).totalBet);
            result.totalGames = result.totalGames.add(machineResults.get(i).totalGames);
            result.totalIn = result.totalIn.add(machineResults.get(i).totalIn);
            result.totalOut = result.totalOut.add(machineResults.get(i).totalOut);
            result.totalWin = result.totalWin.add(machineResults.get(i).totalWin);

            if(machines.get(i).isOnline){
                totalOnline += 1;
            }
        }

    }

    @Override
    public int getViewType() {
        return Constants.ViewType.SLOT_MACHINE_TOTAL_RESULTS;
    }
}
