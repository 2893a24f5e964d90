/*
 * Carries one producer's row for the machine producers list. The top line shows this object's own
 * counts and totals, and the nested rows come from producer and then from games, in list order.
 */
package com.velmemex.revolution.playground.model;

import com.velmemex.revolution.model.ui.BaseModel;
import com.velmemex.revolution.model.ui.Constants;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A producer row with its totals; producer is the first game group and games holds any further
 * ones, each listed with its machines.
 */
public class UITestMachineProducer implements BaseModel {
    public TestMachineProducer producer;
    public double profit;
    /**
     * Shown as given; nothing here sums them from producer and games.
     */
    public long onlineMachines;
    public long totalMachines;
    public BigDecimal totalBet;
    public BigDecimal currentResult;
    /**
     * Read without a null check when the row is bound; an empty list leaves only the producer
     * group's rows.
     */
    public ArrayList<TestMachineProducer> games;

    public UITestMachineProducer(TestMachineProducer producer, double profit, long onlineMachines, long totalMachines,
                                 BigDecimal totalBet, BigDecimal currentResult, ArrayList<TestMachineProducer> games) {
        this.producer = producer;
        this.profit = profit;
        this.onlineMachines = onlineMachines;
        this.totalMachines = totalMachines;
        this.totalBet = totalBet;
        this.currentResult = currentResult;
        this.games = games;
    }

    @Override
    public int getViewType() {
        return Constants.ViewType.SLOT_MACHINE_PRODUCER_RESULTS;
    }
}
