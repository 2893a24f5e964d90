package com.velmemex.revolution.playground.model;

import java.math.BigDecimal;

/**
 * Sample machine shown under its game in the Playground5 producer rows.
 */
public class TestMachine {
    public String name;
    /**
     * Shown through format_number in the machine's line, where a game line shows its counts.
     */
    public int number;
    public BigDecimal totalBet;
    public BigDecimal currentResult;

    public TestMachine(String name, int number, BigDecimal totalBet, BigDecimal currentResult) {
        this.name = name;
        this.number = number;
        this.totalBet = totalBet;
        this.currentResult = currentResult;
    }
}
