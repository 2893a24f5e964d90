/*
 * Holds one game group's counts and totals with the machines under it; the producer row draws it
 * as a summary row, online out of total, then one row per machine.
 */
package com.velmemex.revolution.playground.model;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Sample game group: its online and total machine counts, its totals and its machines.
 */
public class TestMachineProducer {
    public String name;
    public long onlineMachines;
    public long totalMachines;
    public BigDecimal totalBet;
    public BigDecimal currentResult;
    /**
     * Read without a null check when the group is shown; an empty list gives only the summary row.
     */
    public ArrayList<TestMachine> machines;

    public TestMachineProducer(String name, long onlineMachines, long totalMachines, BigDecimal totalBet,
                               BigDecimal currentResult, ArrayList<TestMachine> machines) {
        this.name = name;
        this.onlineMachines = onlineMachines;
        this.totalMachines = totalMachines;
        this.totalBet = totalBet;
        this.currentResult = currentResult;
        this.machines = machines;
    }
}
