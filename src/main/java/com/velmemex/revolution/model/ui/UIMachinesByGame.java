/*
 * Groups machines of one game type with their results and sums them into one MachineResult plus
 * online and total counts. machines and machinesResults are parallel lists: entry i of each
 * describes the same machine.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.result.MachineResult;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

public class UIMachinesByGame {
    public MachineResult result;
    public String gameType;
    public ArrayList<Machine> machines;
    public ArrayList<MachineResult> machinesResults;
    public long onlineMachines;
    public long totalMachines;

    {
        result = new MachineResult();
        machines = new ArrayList<>();
        machinesResults = new ArrayList<>();
    }

    /**
     * Zeroes every total, then walks the machines by index, counting online ones and adding the
     * result at the same index. E.g. two machines, one online, with currentResult 10 and 5 give
     * onlineMachines 1, totalMachines 2 and currentResult 15. machinesResults must hold at least
     * as many entries as machines.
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

        onlineMachines = 0;
        totalMachines = machines.size();

        for(int i =0; i < machines.size(); i++){

            if(machines.get(i).isOnline){
                onlineMachines += 1;
            }

            result.currentResult = result.currentResult.add(machinesResults.get(i).currentResult);
            result.billIn = result.billIn.add(machinesResults.get(i).billIn);
            result.currentCredit = result.currentCredit.add(machinesResults.get(i).currentCredit);
            result.keyIn = result.keyIn.add(machinesResults.get(i).keyIn);
            result.totalBet = result.totalBet.add(machinesResults.get(i).totalBet);
            result.totalGames = result.totalGames.add(machinesResults.get(i).totalGames);
            result.totalIn = result.totalIn.add(machinesResults.get(i).totalIn);
            result.totalOut = result.totalOut.add(machinesResults.get(i).totalOut);
            result.totalWin = result.totalWin.add(machinesResults.get(i).totalWin);
        }
    }
}
