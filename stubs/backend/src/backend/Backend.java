// Stand-in for the app's backend server (not the real one): a small HTTP server that answers
// the app's form POSTs with {"status":"OK","result":...} or {"status":"error","error":CODE},
// computing every answer from stubs/backend/data.json (see Data) and the request params.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    static final String BAD_FORMAT = "BAD_FORMAT_ERROR", AUTH = "AUTH_ERROR", ACCESS = "API_ACCESS_ERROR";
    static final String CASINO = "/api/1.0/velmemex_10/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** An error answer: {"status":"error","error":code}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final int http;

        ApiError(String code) { this(code, 200); }

        ApiError(String code, int http) {
            super(code);
            this.code = code;
            this.http = http;
        }
    }

    /** The inclusive day range of a request, as epoch days. */
    record Range(long from, long to) {}

    /** Sums of figures (cents) over slots and days; credits are those at the end of the range. */
    static final class Agg {
        long games, bet, win, in, out, bill, credits, lastBet;

        void add(Data data, Data.Slot s, long from, long to) {
            for (long d = from; d <= to; d++) {
                Data.Day x = data.day(s, d);
                games += x.games; bet += x.bet; win += x.win; in += x.in; out += x.out; bill += x.bill;
                if (x.games > 0) lastBet = x.lastBet;
                if (d == to) credits += x.credits;
            }
        }
    }

    private final Data data;

    private Backend(Data data) {
        this.data = data;
    }

    public static HttpServer start(int port) throws IOException {
        Backend backend = new Backend(new Data(Data.defaultPath()));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int http = 200;
        JsonObject body = new JsonObject();
        try {
            Map<String, String> p = params(ex);
            JsonElement result = route(ex.getRequestURI().getPath(), p, ex.getRequestHeaders());
            body.addProperty("status", "OK");
            body.add("result", result);
        } catch (ApiError e) {
            http = e.http;
            body.addProperty("status", "error");
            body.addProperty("error", e.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            http = 500;
            body.addProperty("status", "error");
            body.addProperty("error", BAD_FORMAT);
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Query string and form body params; empty values count as absent. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        p.values().removeIf(String::isEmpty);
        return p;
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            p.put(k, v.trim());
        }
    }

    private JsonElement route(String path, Map<String, String> p, Headers h) {
        checkClient(h);
        if (!"casino".equals(p.get("db"))) throw new ApiError(BAD_FORMAT);
        switch (path) {
            case "/api/1.0/user/checklogin.php": return checkLogin(p);
            case "/api/1.0/user/get.php": return getUser(p);
            case "/api/2.0/casino_company/get_by_client_id": return getCompany(p);
            default: break;
        }
        if (!path.startsWith(CASINO)) throw new ApiError(ACCESS, 404);
        String name = path.substring(CASINO.length());
        switch (name) {
            case "get_main_results.php": checkAccess(p); return mainResults(p);
            case "get_main_results_by_location.php": checkAccess(p); return resultsByLocation(p);
            case "get_main_results_by_machine.php":
            case "get_top_played_slots.php":
            case "get_slot_meters.php": checkAccess(p); return machineRows(name, p);
            case "get_history_jackpots.php": checkAccess(p); return historyJackpots(p);
            case "get_pending_jackpots.php": checkAccess(p); return pendingJackpots(p);
            case "get_all_events.php": checkAccess(p); return events(p);
            case "get_statistics.php": checkAccess(p); return statistics(p);
            default: throw new ApiError(ACCESS, 404);
        }
    }

    // ---------------------------------------------------------------- access

    /** The AuthKey/ClientId headers are optional, but when sent they must match an api client. */
    private void checkClient(Headers h) {
        String key = h.getFirst("AuthKey"), client = h.getFirst("ClientId");
        if (key == null && client == null) return;
        String secret = client == null ? null : data.apiClients.get(client);
        if (key == null || secret == null || !key.equalsIgnoreCase(sha1(client + secret))) throw new ApiError(AUTH);
    }

    private static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null) throw new ApiError(BAD_FORMAT);
        return v;
    }

    private JsonObject user(String id) {
        JsonObject u = data.usersById.get(id);
        if (u == null || !"active".equals(u.get("status").getAsString())) throw new ApiError(ACCESS);
        return u;
    }

    /** user_id must be an active user whose acl holds client_id, and client_id must be the company. */
    private void checkAccess(Map<String, String> p) {
        JsonObject u = user(need(p, "user_id"));
        String client = need(p, "client_id");
        boolean allowed = false;
        for (JsonElement a : u.getAsJsonArray("acl")) {
            allowed |= client.equals(a.getAsJsonObject().get("company_id").getAsString());
        }
        if (!allowed || !client.equals(data.company.get("id").getAsString())) throw new ApiError(ACCESS);
    }

    private JsonElement checkLogin(Map<String, String> p) {
        String username = need(p, "username"), password = need(p, "password");
        for (JsonObject u : data.usersById.values()) {
            if (u.get("username").getAsString().equals(username) && u.get("password").getAsString().equals(password)) {
                if (!"active".equals(u.get("status").getAsString())) throw new ApiError(ACCESS);
                return u.get("id");
            }
        }
        throw new ApiError(AUTH);
    }

    private JsonElement getUser(Map<String, String> p) {
        String id = p.containsKey("id") ? p.get("id") : need(p, "uid");
        JsonObject u = data.usersById.get(id);
        if (u == null) throw new ApiError(ACCESS);
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "username", "name", "status", "acl"}) r.add(k, u.get(k));
        return r;
    }

    private JsonElement getCompany(Map<String, String> p) {
        checkAccess(p);
        JsonObject r = new JsonObject();
        r.add("id", data.company.get("id"));
        r.add("denumire", data.company.get("denumire"));
        return r;
    }

    // ---------------------------------------------------------------- request params

    private static LocalDate date(String s) {
        try {
            if (!s.matches("\\d{4}-\\d{2}-\\d{2}")) throw new ApiError(BAD_FORMAT);
            return LocalDate.parse(s);
        } catch (DateTimeParseException e) {
            throw new ApiError(BAD_FORMAT);
        }
    }

    /** start_date..end_date inclusive; no end = the start day; no dates at all = the whole data period. */
    private Range range(Map<String, String> p) {
        if (!p.containsKey("start_date")) {
            if (p.containsKey("end_date")) throw new ApiError(BAD_FORMAT);
            return new Range(data.fromDay, data.toDay);
        }
        long from = date(p.get("start_date")).toEpochDay();
        long to = p.containsKey("end_date") ? date(p.get("end_date")).toEpochDay() : from;
        if (to < from) throw new ApiError(BAD_FORMAT);
        return new Range(from, to);
    }

    private static int intParam(Map<String, String> p, String k, int dflt) {
        if (!p.containsKey(k)) return dflt;
        try {
            int v = Integer.parseInt(p.get(k));
            if (v < 0) throw new ApiError(BAD_FORMAT);
            return v;
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_FORMAT);
        }
    }

    /** skip/limit; no limit (or limit=0) = all remaining rows. */
    private static <T> List<T> page(List<T> rows, Map<String, String> p) {
        int skip = intParam(p, "skip", 0), limit = intParam(p, "limit", 0);
        int from = Math.min(skip, rows.size());
        int to = limit == 0 ? rows.size() : (int) Math.min(rows.size(), (long) from + limit);
        return rows.subList(from, to);
    }

    /** Slots matching location_id, slot_id and roulette_id (each optional). */
    private List<Data.Slot> slots(Map<String, String> p) {
        String loc = p.get("location_id"), slot = p.get("slot_id");
        Long roulette = p.containsKey("roulette_id") ? rouletteOf(p.get("roulette_id")) : null;
        List<Data.Slot> out = new ArrayList<>();
        for (Data.Slot s : data.slots) {
            if (loc != null && !loc.equals(s.loc)) continue;
            if (slot != null && !slot.equals(String.valueOf(s.id))) continue;
            if (roulette != null && !roulette.equals(s.roulette)) continue;
            out.add(s);
        }
        return out;
    }

    /** A roulette id_local; the app may also send a roulette slot's own id_local as roulette_id. */
    private Long rouletteOf(String id) {
        for (Long r : data.roulettes.keySet()) if (String.valueOf(r).equals(id)) return r;
        for (Data.Slot s : data.slots) if (String.valueOf(s.id).equals(id) && s.roulette != null) return s.roulette;
        return -1L;
    }

    // ---------------------------------------------------------------- json pieces

    private static JsonPrimitive money(long cents) {
        return new JsonPrimitive(BigDecimal.valueOf(cents, 2));
    }

    private static JsonPrimitive ratio(double num, double den) {
        // a fraction, as the app formats percentages from fractions (0.0549 is 5.49%)
        double v = den == 0 ? 0 : num / den;
        return new JsonPrimitive(BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP));
    }

    private static JsonPrimitive time(Instant t) {
        return new JsonPrimitive(Data.MONGO.format(t));
    }

    /** gaming_result (credits key "current_credits") or statistics gaming_results ("current_credit"). */
    private static JsonObject result(Agg a, String creditsKey) {
        JsonObject r = new JsonObject();
        r.add("in_out", money(a.in - a.out));
        r.add("total_in", money(a.in));
        r.add("bill_in", money(a.bill));
        r.add("remote_in", money(a.in - a.bill));
        r.add("total_out", money(a.out));
        r.add("total_bet", money(a.bet));
        r.add("total_win", money(a.win));
        r.addProperty("total_games", a.games);
        r.add(creditsKey, money(a.credits));
        r.add("average_bet", money(a.games == 0 ? 0 : Math.round((double) a.bet / a.games)));
        r.add("yield_percent_of_bet", ratio(a.bet - a.win, a.bet));
        r.add("hold_percent_of_drop", ratio(a.in - a.out, a.in));
        return r;
    }

    private JsonObject location(String id) {
        return data.locations.get(id).json.deepCopy();
    }

    private JsonObject slot(Data.Slot s, Range r) {
        JsonObject j = new JsonObject();
        j.addProperty("id_local", s.id);
        j.addProperty("id_sala", s.loc);
        j.add("id_client", data.company.get("id"));
        for (String k : new String[]{"numar", "serie", "numar_inventar", "producator", "tip_joc", "tip_sas",
                "denominare", "max_bet", "is_online"}) {
            j.add(k, s.info.get(k));
        }
        Instant last = s.offlineSince;
        if (last == null) {
            Instant endOfRange = Instant.ofEpochSecond(Math.min(r.to(), data.toDay) * 86400 + 86340);
            Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
            last = now.isBefore(endOfRange) ? now : endOfRange;
        }
        j.add("last_online_date", time(last));
        Agg a = new Agg();
        a.add(data, s, Math.max(r.from(), r.to() - 30), r.to());
        j.add("last_bet", money(a.lastBet));
        if (s.roulette != null) j.add("roulette", data.roulettes.get(s.roulette).deepCopy());
        j.add("sala", location(s.loc));
        return j;
    }

    private JsonObject operational(List<Data.Slot> sel, List<String> locs, Range r) {
        int online = 0, occupied = 0, onlineLocs = 0;
        for (Data.Slot s : sel) {
            if (!s.online) continue;
            online++;
            if (data.day(s, r.to()).credits > 0) occupied++;
        }
        for (String l : locs) {
            boolean any = false;
            for (Data.Slot s : sel) any |= s.online && s.loc.equals(l);
            if (any) onlineLocs++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("locations_online_count", onlineLocs);
        o.addProperty("locations_count", locs.size());
        o.addProperty("slots_online_count", online);
        o.addProperty("slots_count", sel.size());
        o.addProperty("occupancy_count", occupied);
        return o;
    }

    private List<Data.Hit> hits(List<Data.Slot> sel, Range r) {
        List<Data.Hit> out = new ArrayList<>();
        for (Data.Hit h : data.hits) {
            long d = Data.epochDay(h.time);
            if (d >= r.from() && d <= r.to() && sel.contains(h.slot)) out.add(h);
        }
        return out;
    }

    private JsonObject jackpotBase(Data.Level l) {
        JsonObject j = new JsonObject();
        j.addProperty("name", l.name);
        j.addProperty("id_sala", l.loc);
        j.addProperty("contribution", l.contribution);
        j.add("min_hit_value", money(l.minHit));
        j.add("max_hit_value", money(l.maxHit));
        j.add("min_display_value", money(l.minDisplay));
        j.add("max_display_value", money(l.maxDisplay));
        j.addProperty("number_of_eligible_machines", l.eligible.size());
        j.add("eligible_machines_ids", data.eligibleIds(l));
        return j;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement mainResults(Map<String, String> p) {
        Range r = range(p);
        List<Data.Slot> sel = slots(p);
        Agg a = new Agg();
        for (Data.Slot s : sel) a.add(data, s, r.from(), r.to());
        List<String> locs = new ArrayList<>();
        if (p.containsKey("slot_id") || p.containsKey("roulette_id")) {
            for (Data.Slot s : sel) if (!locs.contains(s.loc)) locs.add(s.loc);
        } else {
            for (String l : data.locations.keySet()) if (!p.containsKey("location_id") || l.equals(p.get("location_id"))) locs.add(l);
        }
        long paid = 0;
        List<Data.Hit> hits = hits(sel, r);
        for (Data.Hit h : hits) paid += h.value;

        JsonObject res = new JsonObject();
        res.add("gaming_result", result(a, "current_credits"));
        JsonObject rewarding = new JsonObject();
        rewarding.add("jackpots_paid_value", money(paid));
        rewarding.addProperty("jackpots_paid_count", hits.size());
        res.add("rewarding_result", rewarding);
        res.add("operational", operational(sel, locs, r));
        JsonObject stats = new JsonObject();
        JsonObject g = result(a, "current_credits");
        for (String k : new String[]{"average_bet", "total_games", "hold_percent_of_drop", "yield_percent_of_bet"}) stats.add(k, g.get(k));
        res.add("statistics", stats);
        return res;
    }

    private JsonElement resultsByLocation(Map<String, String> p) {
        Range r = range(p);
        List<JsonObject> rows = new ArrayList<>();
        for (String l : data.locations.keySet()) {
            if (p.containsKey("location_id") && !l.equals(p.get("location_id"))) continue;
            List<Data.Slot> sel = new ArrayList<>();
            Agg a = new Agg();
            for (Data.Slot s : data.slots) {
                if (!s.loc.equals(l)) continue;
                sel.add(s);
                a.add(data, s, r.from(), r.to());
            }
            JsonObject row = new JsonObject();
            row.add("location", location(l));
            row.add("operational", operational(sel, List.of(l), r));
            row.add("gaming_result", result(a, "current_credits"));
            rows.add(row);
        }
        return array(page(rows, p));
    }

    /** One row per slot: top played (most games first), meters and results by machine (by id). */
    private JsonElement machineRows(String name, Map<String, String> p) {
        Range r = range(p);
        List<Data.Slot> sel = slots(p);
        Map<Data.Slot, Agg> aggs = new LinkedHashMap<>();
        for (Data.Slot s : sel) {
            Agg a = new Agg();
            a.add(data, s, r.from(), r.to());
            aggs.put(s, a);
        }
        if (name.equals("get_top_played_slots.php")) {
            sel.sort(Comparator.comparingLong((Data.Slot s) -> -aggs.get(s).games)
                    .thenComparingLong(s -> -aggs.get(s).bet).thenComparingLong(s -> s.id));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Data.Slot s : page(sel, p)) {
            Agg total = new Agg(); // cumulative counters since the start of the data
            total.add(data, s, data.fromDay, Math.min(r.to(), data.toDay));
            JsonObject meters = new JsonObject();
            meters.addProperty("in", s.meterInBase + total.in / 100);
            meters.addProperty("out", s.meterOutBase + total.out / 100);
            JsonObject row = new JsonObject();
            row.add("slot", slot(s, r));
            row.add("sala", location(s.loc));
            row.add("gaming_result", result(aggs.get(s), "current_credits"));
            row.add("mechanical_meters", meters);
            rows.add(row);
        }
        return array(rows);
    }

    private JsonElement historyJackpots(Map<String, String> p) {
        Range r = range(p);
        List<Data.Hit> hits = hits(slots(p), r);
        hits.sort(Comparator.comparing((Data.Hit h) -> h.time).reversed());
        JsonArray out = new JsonArray();
        for (Data.Hit h : page(hits, p)) {
            JsonObject j = jackpotBase(h.level);
            j.addProperty("id_local", String.valueOf(h.id));
            j.add("hit_value", money(h.value));
            j.add("hit_date", time(h.time));
            JsonObject row = new JsonObject();
            row.add("jackpot", j);
            row.add("sala", location(h.level.loc));
            row.add("slot", slot(h.slot, r));
            out.add(row);
        }
        return out;
    }

    /** The jackpot levels as they stood at the end of the range (levels only exist within the data period). */
    private JsonElement pendingJackpots(Map<String, String> p) {
        Range r = range(p);
        List<Data.Slot> sel = slots(p);
        List<JsonObject> rows = new ArrayList<>();
        if (r.to() >= data.fromDay) {
            int i = (int) (Math.min(r.to(), data.toDay) - data.fromDay);
            for (Data.Level l : data.levels) {
                boolean eligible = false;
                for (Data.Slot s : l.eligible) eligible |= sel.contains(s);
                if (!eligible) continue;
                JsonObject j = jackpotBase(l);
                long value = l.valueAtDayEnd[i];
                j.addProperty("id_local", l.id);
                // on the bar's scale: 0 at the minimum hit value, 1 at the maximum
                j.add("value", ratio(value - l.minHit, l.maxHit - l.minHit));
                j.add("display_value", money(Math.max(l.minDisplay, Math.min(value, l.maxDisplay))));
                j.add("start_date", time(l.lastHitAtDayEnd[i]));
                JsonObject row = new JsonObject();
                row.add("jackpot", j);
                row.add("sala", location(l.loc));
                rows.add(row);
            }
        }
        return array(page(rows, p));
    }

    private JsonElement events(Map<String, String> p) {
        Range r = range(p);
        String search = p.getOrDefault("search", "").toLowerCase();
        List<Data.Event> list = new ArrayList<>();
        for (Data.Event e : data.events(slots(p), r.from(), r.to())) {
            if (e.name.toLowerCase().contains(search)) list.add(e);
        }
        list.sort(Comparator.comparing((Data.Event e) -> e.time).reversed().thenComparing(e -> e.id));
        JsonArray out = new JsonArray();
        for (Data.Event e : page(list, p)) {
            JsonObject ev = new JsonObject();
            ev.addProperty("id_local", e.id);
            ev.addProperty("nume", e.name);
            ev.add("data", time(e.time));
            JsonObject row = new JsonObject();
            row.add("event", ev);
            row.add("slot", slot(e.slot, r));
            row.add("sala", location(e.slot.loc));
            out.add(row);
        }
        return out;
    }

    /** group_by manufacturer or date (= month); sort_json {"field": 1|-1} on the key or any gaming_results field. */
    private JsonElement statistics(Map<String, String> p) {
        Range r = range(p);
        String groupBy = need(p, "group_by");
        if (!groupBy.equals("manufacturer") && !groupBy.equals("date")) throw new ApiError(BAD_FORMAT);
        List<Data.Slot> sel = slots(p);
        Map<String, Agg> groups = new LinkedHashMap<>();
        if (groupBy.equals("manufacturer")) {
            for (Data.Slot s : sel) {
                groups.computeIfAbsent(s.info.get("producator").getAsString(), k -> new Agg()).add(data, s, r.from(), r.to());
            }
        } else {
            long from = Math.max(r.from(), data.fromDay), to = Math.min(r.to(), data.toDay);
            for (YearMonth m = YearMonth.from(LocalDate.ofEpochDay(from)); from <= to && !m.atDay(1).isAfter(LocalDate.ofEpochDay(to)); m = m.plusMonths(1)) {
                long a = Math.max(from, m.atDay(1).toEpochDay()), b = Math.min(to, m.atEndOfMonth().toEpochDay());
                Agg agg = new Agg();
                for (Data.Slot s : sel) agg.add(data, s, a, b);
                groups.put(m.toString(), agg);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, Agg> g : groups.entrySet()) {
            JsonObject row = new JsonObject();
            if (groupBy.equals("manufacturer")) row.addProperty("manufacturer", g.getKey());
            else row.add("date", time(YearMonth.parse(g.getKey()).atDay(1).atStartOfDay().toInstant(java.time.ZoneOffset.UTC)));
            row.add("gaming_results", result(g.getValue(), "current_credit"));
            rows.add(row);
        }
        Comparator<JsonObject> order = Comparator.comparing(row -> row.get(groupBy).getAsString());
        if (p.containsKey("sort_json")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p.get("sort_json")).getAsJsonObject().entrySet()) {
                    String field = e.getKey();
                    boolean known = rows.isEmpty() || rows.get(0).getAsJsonObject("gaming_results").has(field);
                    if (!field.equals(groupBy) && !known) continue;
                    if (!field.equals(groupBy)) order = Comparator.comparing(row -> row.getAsJsonObject("gaming_results").get(field).getAsBigDecimal());
                    if (e.getValue().getAsInt() < 0) order = order.reversed();
                    break;
                }
            } catch (RuntimeException e) {
                throw new ApiError(BAD_FORMAT);
            }
        }
        rows.sort(order);
        return array(page(rows, p));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }
}
