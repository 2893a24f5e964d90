// Stand-in for the app's backend server (not the real one): loads stubs/backend/data.json and
// generates, deterministically from its seed and base values, the daily slot figures, the
// jackpot hits and the machine events that the endpoints in Backend aggregate.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

    static final DateTimeFormatter MONGO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static final class Loc {
        String id;
        JsonObject json; // {id, denumire, address:{..., address_string}}
    }

    static final class Slot {
        long id;
        String loc;
        Long roulette;
        boolean online;
        Instant offlineSince; // null while online
        JsonObject info;      // descriptive fields, as in data.json
        double games, avgBet, rtp, inRatio, billShare, denom, maxBet;
        long meterInBase, meterOutBase;
    }

    static final class Level {
        String id, name, loc;
        double contribution;
        long minHit, maxHit, minDisplay, maxDisplay; // cents
        List<Slot> eligible = new ArrayList<>();
        long[] valueAtDayEnd; // cents, per day of the period
        Instant[] lastHitAtDayEnd;
    }

    static final class Hit {
        long id;
        Level level;
        Slot slot;
        Instant time;
        long value; // cents
    }

    static final class Event {
        String id, name;
        Instant time;
        Slot slot;
    }

    /** One slot's figures for one day; money in cents. */
    static final class Day {
        long games, bet, win, in, out, bill, credits, lastBet;
    }

    final long seed;
    final long fromDay, toDay; // epoch days of the data period, inclusive
    final JsonObject company;
    final Map<String, JsonObject> usersById = new LinkedHashMap<>();
    final Map<String, String> apiClients = new LinkedHashMap<>();
    final Map<String, Loc> locations = new LinkedHashMap<>();
    final Map<Long, JsonObject> roulettes = new LinkedHashMap<>();
    final List<Slot> slots = new ArrayList<>();
    final List<Level> levels = new ArrayList<>();
    final List<Hit> hits = new ArrayList<>();
    final List<String> eventNames = new ArrayList<>();
    final List<Integer> eventWeights = new ArrayList<>();
    final long handpayLimit;

    static Path defaultPath() {
        String p = System.getProperty("backend.data");
        return Path.of(p != null && !p.isEmpty() ? p : "stubs/backend/data.json");
    }

    Data(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        seed = root.get("seed").getAsLong();
        JsonObject period = root.getAsJsonObject("period");
        fromDay = LocalDate.parse(period.get("from").getAsString()).toEpochDay();
        toDay = LocalDate.parse(period.get("to").getAsString()).toEpochDay();
        company = root.getAsJsonObject("company");
        handpayLimit = Math.round(root.get("handpay_limit").getAsDouble() * 100);
        for (JsonElement e : root.getAsJsonArray("api_clients")) {
            JsonObject c = e.getAsJsonObject();
            apiClients.put(c.get("client_id").getAsString(), c.get("secret").getAsString());
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            usersById.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("locations")) {
            JsonObject j = e.getAsJsonObject().deepCopy();
            JsonObject a = j.getAsJsonObject("address");
            List<String> parts = new ArrayList<>();
            for (String k : new String[]{"address", "village", "city", "county", "country"}) {
                String v = a.has(k) ? a.get(k).getAsString() : "";
                if (!v.isEmpty() && !parts.contains(v)) parts.add(v);
            }
            a.addProperty("address_string", String.join(", ", parts));
            Loc l = new Loc();
            l.id = j.get("id").getAsString();
            l.json = j;
            locations.put(l.id, l);
        }
        for (JsonElement e : root.getAsJsonArray("roulettes")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("id_client", company.get("id").getAsString());
            roulettes.put(r.get("id_local").getAsLong(), r);
        }
        for (JsonElement e : root.getAsJsonArray("slots")) {
            JsonObject j = e.getAsJsonObject();
            JsonObject sim = j.getAsJsonObject("sim");
            Slot s = new Slot();
            s.id = j.get("id_local").getAsLong();
            s.loc = j.get("id_sala").getAsString();
            s.roulette = j.has("roulette") ? j.get("roulette").getAsLong() : null;
            s.online = j.get("is_online").getAsBoolean();
            s.offlineSince = s.online ? null : Instant.from(MONGO.parse(j.get("offline_since").getAsString()));
            s.info = j;
            s.games = sim.get("games").getAsDouble();
            s.avgBet = sim.get("avg_bet").getAsDouble();
            s.rtp = sim.get("rtp").getAsDouble();
            s.inRatio = sim.get("in_ratio").getAsDouble();
            s.billShare = sim.get("bill_share").getAsDouble();
            s.denom = j.get("denominare").getAsDouble();
            s.maxBet = j.get("max_bet").getAsDouble();
            s.meterInBase = 100_000 + (long) (rnd(s.id, 0, 91) * 900_000);
            s.meterOutBase = (long) (s.meterInBase * (0.80 + 0.1 * rnd(s.id, 0, 92)));
            slots.add(s);
        }
        for (JsonElement e : root.getAsJsonArray("event_types")) {
            eventNames.add(e.getAsJsonObject().get("nume").getAsString());
            eventWeights.add(e.getAsJsonObject().get("weight").getAsInt());
        }
        for (JsonElement e : root.getAsJsonArray("jackpots")) {
            JsonObject j = e.getAsJsonObject();
            Level l = new Level();
            l.id = j.get("id_local").getAsString();
            l.name = j.get("name").getAsString();
            l.loc = j.get("id_sala").getAsString();
            l.contribution = j.get("contribution").getAsDouble();
            l.minHit = cents(j, "min_hit_value");
            l.maxHit = cents(j, "max_hit_value");
            l.minDisplay = cents(j, "min_display_value");
            l.maxDisplay = cents(j, "max_display_value");
            for (JsonElement id : j.getAsJsonArray("eligible_machines_ids")) l.eligible.add(slot(id.getAsLong()));
            levels.add(l);
            simulate(l, levels.size());
        }
        hits.sort((a, b) -> a.time.compareTo(b.time));
    }

    private static long cents(JsonObject j, String k) {
        return Math.round(j.get(k).getAsDouble() * 100);
    }

    Slot slot(long id) {
        for (Slot s : slots) if (s.id == id) return s;
        throw new IllegalArgumentException("unknown slot " + id);
    }

    /** Deterministic uniform number in [0,1) from the seed and three keys. */
    double rnd(long a, long b, long c) {
        long z = seed ^ (a * 0x9E3779B97F4A7C15L) ^ (b * 0xC2B2AE3D27D4EB4FL) ^ (c * 0x165667B19E3779F9L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return (z >>> 11) * 0x1.0p-53;
    }

    static long epochDay(Instant t) {
        return Math.floorDiv(t.getEpochSecond(), 86400);
    }

    /** Figures of one slot on one day: zero outside the period, after it went offline, on closed days. */
    Day day(Slot s, long d) {
        Day r = new Day();
        if (d < fromDay || d > toDay) return r;
        double f = 1.0;
        if (s.offlineSince != null) {
            long off = epochDay(s.offlineSince);
            if (d > off) return r;
            if (d == off) f = (s.offlineSince.getEpochSecond() % 86400) / 86400.0;
        }
        if (rnd(s.id, d, 1) < 0.03) return r; // closed for maintenance
        LocalDate date = LocalDate.ofEpochDay(d);
        DayOfWeek w = date.getDayOfWeek();
        f *= (w == DayOfWeek.FRIDAY || w == DayOfWeek.SATURDAY) ? 1.35 : w == DayOfWeek.SUNDAY ? 1.15 : 1.0;
        f *= 1 + 0.12 * Math.sin(2 * Math.PI * date.getDayOfYear() / 365.0);
        r.games = Math.round(s.games * f * (0.6 + 0.8 * rnd(s.id, d, 2)));
        if (r.games == 0) return r;
        long avgBet = Math.max(1, Math.round(s.avgBet * 100 * (0.8 + 0.4 * rnd(s.id, d, 3))));
        r.bet = r.games * avgBet;
        r.win = Math.round(r.bet * (s.rtp + (rnd(s.id, d, 4) - 0.5) * 0.2));
        r.in = Math.round(r.bet * s.inRatio * (0.8 + 0.4 * rnd(s.id, d, 5)));
        r.out = Math.max(0, r.in - (r.bet - r.win));
        r.bill = Math.round(r.in * s.billShare);
        r.credits = rnd(s.id, d, 6) < 0.6 ? Math.round(Math.pow(rnd(s.id, d, 7), 2) * 30000) : 0;
        long step = Math.max(1, Math.round(s.denom * 100));
        long last = Math.round(avgBet * (0.5 + rnd(s.id, d, 8)) / step) * step;
        r.lastBet = Math.min(Math.max(step, last), Math.round(s.maxBet * 100));
        return r;
    }

    /** Mystery jackpot: grows by contribution % of the eligible slots' bets, hits at a hidden threshold. */
    private void simulate(Level l, int n) {
        int days = (int) (toDay - fromDay + 1);
        l.valueAtDayEnd = new long[days];
        l.lastHitAtDayEnd = new Instant[days];
        Instant lastHit = Instant.ofEpochSecond(fromDay * 86400);
        double value = l.minHit;
        int k = 0;
        long threshold = l.minHit + Math.round(rnd(n, k, 50) * (l.maxHit - l.minHit));
        for (int i = 0; i < days; i++) {
            long d = fromDay + i;
            List<Slot> played = new ArrayList<>();
            for (Slot s : l.eligible) {
                Day x = day(s, d);
                value += x.bet * l.contribution / 100.0;
                if (x.games > 0) played.add(s);
            }
            if (value >= threshold && !played.isEmpty()) {
                Hit h = new Hit();
                h.id = n * 100_000L + k;
                h.level = l;
                h.slot = played.get((int) (rnd(n, d, 51) * played.size()));
                long sec = 36_000 + (long) (rnd(n, d, 52) * 50_000);
                if (h.slot.offlineSince != null && epochDay(h.slot.offlineSince) == d) {
                    sec = Math.min(sec, h.slot.offlineSince.getEpochSecond() % 86400 - 60);
                }
                h.time = Instant.ofEpochSecond(d * 86400 + sec);
                h.value = threshold;
                hits.add(h);
                value = l.minHit + (value - threshold);
                lastHit = h.time;
                k++;
                threshold = l.minHit + Math.round(rnd(n, k, 50) * (l.maxHit - l.minHit));
            }
            l.valueAtDayEnd[i] = Math.round(value);
            l.lastHitAtDayEnd[i] = lastHit;
        }
    }

    /** Events of the given slots between two epoch days (inclusive), in no particular order. */
    List<Event> events(List<Slot> sel, long from, long to) {
        List<Event> out = new ArrayList<>();
        int total = 0;
        for (int w : eventWeights) total += w;
        for (Slot s : sel) {
            for (long d = Math.max(from, fromDay); d <= Math.min(to, toDay); d++) {
                long off = s.offlineSince == null ? Long.MAX_VALUE : epochDay(s.offlineSince);
                if (d > off) break;
                double u = rnd(s.id, d, 20);
                int count = u < 0.10 ? 1 : u < 0.14 ? 2 : 0;
                for (int k = 0; k < count; k++) {
                    int pick = (int) (rnd(s.id, d, 21 + k) * total), i = 0;
                    while (pick >= eventWeights.get(i)) pick -= eventWeights.get(i++);
                    long sec = (long) (rnd(s.id, d, 23 + k) * 86400);
                    if (d == off) sec = Math.min(sec, s.offlineSince.getEpochSecond() % 86400 - 120);
                    out.add(event(s.id * 1_000_000L + (d - fromDay) * 10 + k, eventNames.get(i),
                            Instant.ofEpochSecond(d * 86400 + sec), s));
                }
                if (d == off) out.add(event(s.id * 1_000_000L + (d - fromDay) * 10 + 9, "Power off", s.offlineSince, s));
            }
        }
        for (Hit h : hits) {
            long d = epochDay(h.time);
            if (d < from || d > to || !sel.contains(h.slot)) continue;
            out.add(event(9_000_000_000L + h.id * 10, "Jackpot hit", h.time, h.slot));
            if (h.value >= handpayLimit) out.add(event(9_000_000_000L + h.id * 10 + 1, "Handpay", h.time.plusSeconds(180), h.slot));
        }
        return out;
    }

    private static Event event(long id, String name, Instant time, Slot s) {
        Event e = new Event();
        e.id = String.valueOf(id);
        e.name = name;
        e.time = time;
        e.slot = s;
        return e;
    }

    JsonArray eligibleIds(Level l) {
        JsonArray a = new JsonArray();
        for (Slot s : l.eligible) a.add(String.valueOf(s.id));
        return a;
    }
}
