package com.velmemex.revolution.net;

public class Paths {

    /**
     * All endpoints below are built from this base, so changing it moves every request to the new
     * host. The system property "revolution.base_url" sets it.
     */
    public final static String BASE_URL = System.getProperty("revolution.base_url", "https://api.backend.example");

    /**
     * Version 1.0 endpoints point at PHP scripts. The company lookup, GET_COMPANY_BY_CLIENT_ID, uses
     * version 2.0 without the .php suffix.
     */
    public final static String CHECK_LOGIN = BASE_URL+"/api/1.0/user/checklogin.php";
    public final static String PHP_PROFILE_GET_URL = BASE_URL+"/api/1.0/user/get.php";

    public final static String GET_COMPANY_BY_CLIENT_ID = BASE_URL+"/api/2.0/casino_company/get_by_client_id";

    /**
     * These list endpoints are requested by CasinoRequests.
     */
    public final static String GET_EVENTS = BASE_URL+"/api/1.0/velmemex_10/get_all_events.php";
    public final static String GET_PENDING_JACKPOTS = BASE_URL+"/api/1.0/velmemex_10/get_pending_jackpots.php";
    public final static String GET_HISTORY_JACKPOTS = BASE_URL+"/api/1.0/velmemex_10/get_history_jackpots.php";
    public final static String GET_MACHINE_METERS = BASE_URL+"/api/1.0/velmemex_10/get_slot_meters.php";

    public final static String GET_MAIN_RESULTS = BASE_URL+"/api/1.0/velmemex_10/get_main_results.php";
    public final static String GET_TOP_PLAYING_MACHINES = BASE_URL+"/api/1.0/velmemex_10/get_top_played_slots.php";
    public final static String GET_MAIN_RESULTS_BY_MACHINE = BASE_URL+"/api/1.0/velmemex_10/get_main_results_by_machine.php";
    public final static String GET_MAIN_RESULTS_BY_LOCATION = BASE_URL+"/api/1.0/velmemex_10/get_main_results_by_location.php";

    public final static String GET_STATISTICS = BASE_URL+"/api/1.0/velmemex_10/get_statistics.php";
}
