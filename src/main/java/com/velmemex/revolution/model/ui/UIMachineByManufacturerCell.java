package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.result.MachineResult;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * A manufacturer cell grouping machines by game type, with totals built up from those groups.
 */
public class UIMachineByManufacturerCell implements BaseModel{
    public MachineResult result;
    public String manufacturer;
    public long onlineMachines;
    public long totalMachines;
    public ArrayList<UIMachinesByGame> machinesByGames;

    public UIMachineByManufacturerCell(){
        machinesByGames = new ArrayList<>();
        result = new MachineResult();
    }

    /**
     * A linear scan that returns null when no group has this game type. Each group's gameType must
     * be non-null.
     */
    public UIMachinesByGame getMachineByGame(String gameType){
        for(UIMachinesByGame machine: machinesByGames){
            if(machine.gameType.equals(gameType)){
                return machine;
            }
        }
        return null;
    }

    /**
     * Resets the totals before summing, so repeated calls never double-count.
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
        totalMachines = 0;

        for(UIMachinesByGame machine: machinesByGames){
            // Each group is recomputed first so its figures are current before they are added
            // here.
            machine.computeTotals();
            this.onlineMachines += machine.onlineMachines;
            this.totalMachines += machine.totalMachines;
            result.currentResult = result.currentResult.add(machine.result.currentResult);
            result.billIn = result.billIn.add(machine.result.billIn);
            result.currentCredit = result.currentCredit.add(machine.result.currentCredit);
            result.keyIn = result.keyIn.add(machine.result.keyIn);
            result.totalBet = result.totalBet.add(machine.result.totalBet);
            result.totalGames = result.totalGames.add(machine.result.totalGames);
            result.totalIn = result.totalIn.add(machine.result.totalIn);
            result.totalOut = result.totalOut.add(machine.result.totalOut);
            result.totalWin = result.totalWin.add(machine.result.totalWin);
        }
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.RESULT_BY_MANUFACTURER;
    }
}
