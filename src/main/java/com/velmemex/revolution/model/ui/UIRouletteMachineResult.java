/*
 * One roulette's row: it keeps the roulette, its machines and their results as parallel lists, and
 * sums them into a single MachineResult and an online count. Equality and hashing use only the
 * roulette, so two rows for equal roulettes are equal whatever their totals. The instance block
 * gives every object field a fresh empty value, so none starts null.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.Machine;
import com.velmemex.revolution.model.Roulette;
import com.velmemex.revolution.model.result.MachineResult;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Objects;

public class UIRouletteMachineResult implements BaseModel{
    public Roulette roulette;
    public MachineResult result;
    public ArrayList<Machine> machines;
    public ArrayList<MachineResult> machineResults;
    public int totalOnline;

    {
        roulette = new Roulette();
        result = new MachineResult();
        machines = new ArrayList<>();
        machineResults = new ArrayList<>();
    }

    /**
     * Resets all sums and totalOnline to zero, then for each index of machines adds machineResults
     * entry i and checks machines entry i for being online; machineResults must hold at least
     * machines.size() entries. E.g. three machines with two online give totalOnline 2, and the
     * sums cover those three results.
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

        for(int i =0; i< machines.size(); i++){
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
    public int hashCode() {
        // Hashes only the roulette, matching equals below.
        return Objects.hash(roulette);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance is never
        // equal to this class.
        if(obj == null || getClass() != obj.getClass()) return false;
        UIRouletteMachineResult that = (UIRouletteMachineResult) obj;
        return Objects.equals(roulette, that.roulette);
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.ROULETTE_MACHINE_RESULTS;
    }
}
