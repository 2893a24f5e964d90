/*
 * One manufacturer's row under RESULT_BY_MANUFACTURER: it holds per-game groups and rolls their
 * totals into its own MachineResult and machine counts. computeTotals has each UIMachinesByGame
 * recompute its own sums first, then adds them, so the cell reflects the groups' current lists.
 */
package com.velmemex.revolution.model.ui;

import com.velmemex.revolution.model.result.MachineResult;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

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
     * Linear scan returning the first group whose gameType equals the argument, or null if none
     * matches; each group's gameType must be non-null for the comparison.
     */
    public UIMachinesByGame getMachinesByGame(String gameType){
        for(UIMachinesByGame machinesByGame: machinesByGames){
            if(machinesByGame.gameType.equals(gameType)){
                return machinesByGame;
            }
        }
        return null;
    }

    /**
     * Resets every summed field and both counts to zero before adding, so repeated calls do not
     * double count; with no groups all totals stay zero.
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

        for(UIMachinesByGame machinesByGame: machinesByGames){
            // Runs before the additions below so each group's result and counts are fresh when
            // read.
            machinesByGame.computeTotals();
            this.onlineMachines += machinesByGame.onlineMachines;
            this.totalMachines += machinesByGame.totalMachines;
            result.currentResult = result.currentResult.add(machinesByGame.result.currentResult);
            result.billIn = result.billIn.add(machinesByGame.result.billIn);
            result.currentCredit = result.currentCredit.add(machinesByGame.result.currentCredit);
            result.keyIn = result.keyIn.add(machinesByGame.result.keyIn);
            result.totalBet = result.totalBet.add(machinesByGame.result.totalBet);
            result.totalGames = result.totalGames.add(machinesByGame.result.totalGames);
            result.totalIn = result.totalIn.add(machinesByGame.result.totalIn);
            result.totalOut = result.totalOut.add(machinesByGame.result.totalOut);
            result.totalWin = result.totalWin.add(machinesByGame.result.totalWin);
        }
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.RESULT_BY_MANUFACTURER;
    }
}
