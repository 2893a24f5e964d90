/*
 * Groups integer and string constants inside annotation interfaces that serve only as constant
 * holders; source retention means the annotations themselves are not kept in compiled classes.
 */
package com.velmemex.revolution.model.ui;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

    /**
     * Tab indices, consecutive from 0 to 5.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatisticsTabs {
       int RESULT = 0;
       int BET = 1;
       int IN = 2;
       int OUT = 3;
       int GAMES = 4;
       int AVG_BET = 5;
    }

    /**
     * String keys for statistic values; each value is spelled exactly like its constant name.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Statistics {
        String CURRENT_RESULT =  "CURRENT_RESULT";
        String TOTAL_IN = "TOTAL_IN";
        String BILL_IN = "BILL_IN";
        String KEY_IN = "KEY_IN";
        String TOTAL_BET = "TOTAL_BET";
        String TOTAL_OUT = "TOTAL_OUT";
    }

    /**
     * Codes returned by the models' getViewType. GAMING_RESULTS is returned by both GamingResults
     * and ComparedGamingResults, STICKY_SECTION by both UIMachineByManufacturerSection and
     * UIStaticHeader, and SLOT_MACHINE_TOTAL_RESULTS by UISlotsByMachineResult.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
        int GAMING_RESULTS = 100;
        int REWARDING_RESULTS = 200;
        int OPERATIONAL = 300;
        int STATISTICS = 400;
        int HISTORY_JACKPOT = 500;
        int PENDING_JACKPOT = 600;
        int TOP_PLAYED_SLOTS = 700;
        int EVENTS = 800;
        int LOCATION_RESULTS = 900;
        int SLOT_MACHINE_PRODUCER_RESULTS = 1200;
        int SLOT_MACHINE_RESULTS = 1400;
        int SLOT_MACHINE_TOTAL_RESULTS = 1700;
        int ROULETTE_METERS = 1100;
        int ROULETTE_MACHINE_PRODUCER_RESULTS = 1300;
        int ROULETTE_MACHINE_RESULTS = 1500;
        int ROULETTE_MACHINE_TOTAL_RESULTS = 1600;
        int MACHINE_RESULT_BY_PRODUCER = 1000;

        int RESULT_BY_MANUFACTURER = 1800;
        int MACHINE_METERS = 1900;
        int STATISTICS_BY_MANUFACTURER = 2000;
        int STATISTICS_BY_MONTH = 2100;

        int PAGINATION_LOADING = 11000;
        int STICKY_SECTION = 10000;
    }

    /**
     * Grouping field names, given as their string values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GroupBy {
        String BY_MANUFACTURER = "manufacturer";
        String BY_MONTH = "date";
    }
}
