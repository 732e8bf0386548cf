/*
 * WeatherStandIn: a LOCAL STAND-IN for the app's weather backend, not the real service.
 * It serves the JSON shapes of GUIDE.md ("Data between the stand-in server and the JS core") under /api/v1
 * on 127.0.0.1, computing every value with a plain deterministic weather model from position, date and hour.
 * Places come from a small TSV (system property standin.places, default stubs/places.tsv); map tiles at
 * /tiles/{z}/{x}/{y}.png are one-colour PNGs with a grid. "Now" may be fixed with -Dstandin.now=2025-07-15T14:00.
 * Run from the repo root: java stubs/WeatherStandIn.java [port]   (default port 8787)
 */
package eu.dorrolix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.BiFunction;
import java.util.function.ToDoubleFunction;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class WeatherStandIn {
    static final ZoneId ZONE = ZoneId.of("Europe/Berlin"); // Central European time with EU DST rules
    static final double P = 2 * Math.PI;

    record Place(String id, String name, String admin, String country, String cc, double lat, double lon, double elev) {}

    record Wx(double t, double td, double rh, double wind, double gust, double dir, double precip, double cloud,
              double rad, double clear, double sinEl, double cape, int code, double snow) {}

    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static volatile List<Place> places = List.of();

    public static HttpServer start(int port) {
        try {
            System.setProperty("java.awt.headless", "true");
            places = loadPlaces(Path.of(System.getProperty("standin.places", "stubs/places.tsv")));
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", WeatherStandIn::handle);
            s.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Weather stand-in at http://127.0.0.1:" + s.getAddress().getPort() + "/api/v1");
    }

    static List<Place> loadPlaces(Path file) throws IOException {
        List<Place> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            out.add(new Place("standin:" + fold(f[0]).replaceAll("[^a-z0-9]+", "-"), f[0], f[1], f[2], f[3],
                    Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6])));
        }
        return out;
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (!ex.getRequestMethod().equals("GET")) throw new Fail(405, "GET only");
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/tiles/")) {
                body = tile(path);
                type = "image/png";
            } else {
                String host = ex.getRequestHeaders().getFirst("Host");
                String self = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + ex.getRequestURI();
                body = json(api(path, query(ex.getRequestURI().getRawQuery()), self)).getBytes(UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            body = json(obj("ok", false, "error", f.getMessage())).getBytes(UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            body = json(obj("ok", false, "error", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", type.equals("image/png") ? "max-age=86400" : "no-cache");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static Map<String, Object> api(String path, Map<String, String> q, String self) {
        boolean en = "en".equals(q.get("lang"));
        return switch (path) {
            case "/api/v1/forecast" -> forecast(coord(q, "lat", 90), coord(q, "lon", 180));
            case "/api/v1/air" -> air(coord(q, "lat", 90), coord(q, "lon", 180));
            case "/api/v1/water" -> water(coord(q, "lat", 90), coord(q, "lon", 180));
            case "/api/v1/rock" -> rock(coord(q, "lat", 90), coord(q, "lon", 180));
            case "/api/v1/avalanche" -> avalanche(coord(q, "lat", 90), coord(q, "lon", 180), en, self);
            case "/api/v1/warnings" -> warnings(coord(q, "lat", 90), coord(q, "lon", 180), en, self);
            case "/api/v1/search" -> search(q.get("q"));
            case "/api/v1/place" -> {
                Place p = nearest(coord(q, "lat", 90), coord(q, "lon", 180), 30);
                yield obj("ok", true, "name", p == null ? null : p.name);
            }
            case "/api/v1/archive" -> archive(coord(q, "lat", 90), coord(q, "lon", 180), q.get("date"));
            case "/api/v1/route" -> route(q.get("points"));
            case "/api/v1/tiles" -> obj("ok", true, "path", "/tiles",
                    "attribution", "Stand-in tiles: plain colour by modelled terrain height, with grid", "copyrightUrl", self);
            default -> throw new Fail(404, "unknown path " + path);
        };
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static double coord(Map<String, String> q, String key, double max) {
        try {
            double v = Double.parseDouble(q.get(key).trim());
            if (Math.abs(v) <= max) return v;
        } catch (RuntimeException ignored) { }
        throw new Fail(400, "missing or invalid " + key + " (decimal degrees)");
    }

    static LocalDateTime now() {
        String s = System.getProperty("standin.now");
        return s != null ? LocalDateTime.parse(s) : LocalDateTime.now(ZONE);
    }

    static int offset(LocalDateTime t) { return ZONE.getRules().getOffset(t).getTotalSeconds(); }

    static String iso(LocalDateTime t) { return t.truncatedTo(ChronoUnit.MINUTES).toString(); } // yyyy-MM-ddTHH:mm

    // ---- terrain and places ----

    // smooth terrain: lowland rising southwards, Alpine ridge as a Gaussian band, rolling hills as sines
    static double terrain(double lat, double lon) {
        double low = 20 + 450 * clamp((54 - lat) / 6, 0, 1);
        double alps = 2200 * Math.exp(-sq((lat - 46.8) / 0.5)) * clamp((lon - 5.5) / 1.5, 0, 1) * clamp((16.5 - lon) / 1.5, 0, 1);
        double hills = 120 * Math.sin(lat * 9) * Math.sin(lon * 7) * clamp(low / 300, 0, 1);
        return Math.max(0, low + alps + hills);
    }

    // terrain pulled to the known places' elevations (Gaussian weights, 4 km scale)
    static double elevation(double lat, double lon) {
        double sw = 0, sd = 0;
        for (Place p : places) {
            double w = Math.exp(-sq(km(lat, lon, p.lat, p.lon) / 4));
            sw += w;
            sd += w * (p.elev - terrain(p.lat, p.lon));
        }
        return Math.max(0, terrain(lat, lon) + sd / Math.max(1, sw));
    }

    // haversine great-circle distance, mean Earth radius 6371 km
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = sq(Math.sin(Math.toRadians(lat2 - lat1) / 2))
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sq(Math.sin(Math.toRadians(lon2 - lon1) / 2));
        return 2 * 6371.0 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    static Place nearest(double lat, double lon, double maxKm) {
        Place best = null;
        double bd = maxKm;
        for (Place p : places) {
            double d = km(lat, lon, p.lat, p.lon);
            if (d <= bd) { bd = d; best = p; }
        }
        return best;
    }

    // lower case, diacritics and ß folded, German ae/oe/ue spelt like the umlaut
    static String fold(String s) {
        String n = Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace("ß", "ss"), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.replace("ae", "a").replace("oe", "o").replace("ue", "u");
    }

    static Map<String, Object> search(String q) {
        if (q == null) throw new Fail(400, "missing q");
        String f = fold(q.trim());
        List<Object> out = new ArrayList<>();
        if (!f.isEmpty()) places.stream()
                .filter(p -> fold(p.name).startsWith(f) || Arrays.stream(fold(p.name).split("[^a-z0-9]+")).anyMatch(w -> w.startsWith(f)))
                .sorted(Comparator.comparing((Place p) -> !fold(p.name).startsWith(f)).thenComparing(Place::name))
                .limit(10)
                .forEach(p -> out.add(obj("id", p.id, "name", p.name, "admin", p.admin, "country", p.country,
                        "countryCode", p.cc, "lat", p.lat, "lon", p.lon, "elevation", p.elev)));
        return obj("ok", true, "results", out);
    }

    // ---- weather model ----

    // seasonal sea-level daily mean: annual mean falls 0.4 K per degree latitude; cosine year, coldest ~20 Jan
    static double season(double lat, int doy) { return 31 - 0.4 * lat - 10.5 * Math.cos(P * (doy - 20) / 365.25); }

    static Wx wx(double lat, double lon, double elev, LocalDateTime lt) {
        int doy = lt.getDayOfYear(), month = lt.getMonthValue();
        double hr = lt.getHour() + lt.getMinute() / 60.0, day = lt.toLocalDate().toEpochDay() + hr / 24;
        // synoptic wave: weather systems drifting east (two sines, periods 6.3 and 11.1 days), range -1..1
        double phase = P * (day / 6.3 - lon / 25) + lat / 4;
        double syn = 0.6 * Math.sin(phase) + 0.4 * Math.sin(P * (day / 11.1 - lon / 40) + lat / 9 + 1.3);
        double shower = Math.sin(P * day / 1.7 + lon / 3 + lat / 2); // short-lived showers
        double cloud = clamp(0.45 + 0.5 * syn + 0.15 * shower + 0.1 * elev / 1000, 0, 1);
        double mean = season(lat, doy) + 5 * Math.sin(P * (day / 8.7 - lon / 30)) - 6.5 * elev / 1000; // anomaly; lapse 6.5 K/km
        double amp = 6 - 3.5 * cloud; // diurnal half-range, damped by cloud
        double t = mean + amp * Math.sin(P * (hr - 9) / 24); // diurnal sine, peak at 15:00
        double td = Math.min(t, mean - amp - 4 * (1 - cloud)); // dew point ~ daily minimum, drier under clear sky
        double rh = 100 * magnus(td) / magnus(t); // relative humidity from the Magnus formula
        // solar elevation: Cooper declination, hour angle from UTC time and longitude
        double decl = Math.toRadians(23.45) * Math.sin(P * (284 + doy) / 365), phi = Math.toRadians(lat);
        double omega = Math.toRadians(15 * (hr - offset(lt) / 3600.0 + lon / 15 - 12));
        double sinEl = Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(omega);
        double clear = sinEl > 0 ? 1098 * sinEl * Math.exp(-0.057 / sinEl) : 0; // Haurwitz clear-sky irradiance
        double rad = clear * (1 - 0.75 * Math.pow(cloud, 3.4)); // Kasten-Czeplak cloud reduction
        // wind: stronger ahead of fronts, in winter and with height; afternoon mixing
        double winter = Math.max(0, Math.cos(P * (doy - 15) / 365.25));
        double wind = (7 + 5 * (1 + Math.sin(phase + 1.2)) + 8 * winter + 8 * elev / 1000) * (1 + 0.2 * Math.sin(P * (hr - 9) / 24));
        double dir = ((250 + 70 * Math.sin(phase - 0.8)) % 360 + 360) % 360; // veering with the passing system
        // CAPE proxy: moist surface air (dew point above 10 °C) in the afternoon heating window 10-20 h
        double cape = Math.max(0, td - 10) * 250 * Math.max(0, Math.sin(Math.PI * (hr - 10) / 10));
        double wet = syn + 0.3 * shower - 0.45;
        double precip = wet > 0 ? 3.5 * wet * wet * (1 + 0.5 * elev / 1000) : 0; // frontal rain, orographic boost
        boolean thunder = cape > 1000 && cloud > 0.6;
        if (thunder) precip = Math.max(precip, cape / 800);
        double snow = t <= 1 && precip > 0 ? precip : 0; // 10:1 ratio: 1 mm water ~ 1 cm snow
        double gust = wind * (1.4 + 0.3 * cloud) + (thunder ? cape / 60 : 0); // gust factor, convective downdraughts
        // WMO weather code (4677 subset): clear 0-3, fog 45, drizzle 51, rain 61-65, snow 71-75, thunder 95
        int code = cloud < 0.2 ? 0 : cloud < 0.45 ? 1 : cloud < 0.75 ? 2 : 3;
        if (rh >= 97 && wind < 8) code = 45;
        if (precip > 0) code = snow > 0 ? (snow < 1 ? 71 : snow < 3 ? 73 : 75) : precip < 0.3 ? 51 : precip < 2.5 ? 61 : precip < 7.6 ? 63 : 65;
        if (thunder) code = 95;
        return new Wx(t, td, rh, wind, gust, dir, precip, cloud, rad, clear, sinEl, cape, code, snow);
    }

    static double magnus(double c) { return Math.exp(17.625 * c / (243.04 + c)); } // saturation vapour pressure ratio

    static List<Object> hourly(double lat, double lon, double e, LocalDateTime from, int n, BiFunction<LocalDateTime, Wx, Object> f) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            LocalDateTime t = from.plusHours(i);
            out.add(f.apply(t, wx(lat, lon, e, t)));
        }
        return out;
    }

    static Map<String, Object> series(double lat, double lon, LocalDate day, int n, LocalDateTime ref) {
        double e = elevation(lat, lon);
        return obj("ok", true, "utcOffsetSeconds", offset(ref), "elevationM", Math.round(e),
                "hours", hourly(lat, lon, e, day.atStartOfDay(), n, (t, w) -> obj("time", iso(t), "tempC", r1(w.t),
                        "humidityPct", Math.round(w.rh), "windKmh", r1(w.wind), "gustKmh", r1(w.gust), "windDirDeg", Math.round(w.dir),
                        "precipMm", r1(w.precip), "cloudPct", Math.round(100 * w.cloud), "radiationWm2", Math.round(w.rad),
                        "isDay", w.sinEl > 0, "capeJkg", Math.round(w.cape), "weatherCode", w.code, "snowfallCm", r1(w.snow))));
    }

    static Map<String, Object> forecast(double lat, double lon) {
        LocalDateTime now = now();
        Map<String, Object> m = series(lat, lon, now.toLocalDate(), 72, now);
        m.put("currentIndex", now.getHour()); // hours are wall-clock steps from local midnight
        return m;
    }

    static Map<String, Object> archive(double lat, double lon, String date) {
        LocalDate d;
        try { d = LocalDate.parse(date); } catch (RuntimeException e) { throw new Fail(400, "missing or invalid date (yyyy-MM-dd)"); }
        Map<String, Object> m = series(lat, lon, d, 24, d.atTime(12, 0));
        m.put("date", d.toString());
        return m;
    }

    // US EPA AQI breakpoints (PM2.5 µg/m³ 2024 table; ozone 8-h ppb), index 0-50-100-150-200-300, linear between
    static final double[] PM_BP = {0, 9, 35.4, 55.4, 125.4, 225.4}, O3_BP = {0, 54, 70, 85, 105, 200}, AQI = {0, 50, 100, 150, 200, 300};

    static double aqi(double c, double[] bp) {
        for (int i = 1; i < bp.length; i++) if (c <= bp[i]) return AQI[i - 1] + (AQI[i] - AQI[i - 1]) * (c - bp[i - 1]) / (bp[i] - bp[i - 1]);
        return 300;
    }

    static Map<String, Object> air(double lat, double lon) {
        LocalDateTime now = now();
        return obj("ok", true, "hours", hourly(lat, lon, elevation(lat, lon), now.toLocalDate().atStartOfDay(), 72, (t, w) -> {
            double winter = Math.max(0, Math.cos(P * (t.getDayOfYear() - 15) / 365.25));
            double pm = 5 + 18 * clamp(1 - w.wind / 25, 0, 1) * (1 + 0.6 * winter); // stagnant air and heating season raise PM2.5
            double o3 = 30 + 110 * w.rad / 900 * clamp((w.t - 5) / 25, 0, 1); // photochemical ozone (µg/m³): sun and warmth
            double uv = w.sinEl > 0 ? 12.5 * Math.pow(w.sinEl, 2.42) * (1 - 0.56 * w.cloud) : 0; // Madronich clear-sky UVI, cloud factor
            return obj("time", iso(t), "usAqi", Math.round(Math.max(aqi(pm, PM_BP), aqi(o3 / 1.96, O3_BP))), // µg/m³ -> ppb
                    "pm25", r1(pm), "ozone", Math.round(o3), "uvIndex", r1(uv));
        }));
    }

    static Map<String, Object> water(double lat, double lon) {
        LocalDateTime now = now();
        double e = elevation(lat, lon), fetch = lat > 53.3 ? 200e3 : 10e3; // open-sea coast vs lake fetch (m)
        return obj("ok", true, "estimated", true, "uncertaintyK", 1.5, "currentIndex", now.getHour(), "hours", hourly(lat, lon, e, now.toLocalDate().atStartOfDay(), 72, (t, w) -> {
            // surface water: seasonal air curve lagged 30 days + 4 K, not below 4 °C; small sunny-afternoon warming
            double wt = Math.max(4, season(lat, t.getDayOfYear() - 30) - 6.5 * e / 1000 + 4 + 0.5 * (1 - w.cloud) * Math.sin(P * (t.getHour() - 10) / 24));
            double u = w.wind / 3.6, x = u > 0.5 ? 9.81 * fetch / (u * u) : 0; // dimensionless fetch gF/U²
            return obj("time", iso(t), "waterTempC", r1(wt),
                    "waveHeightM", r2(0.0016 * Math.sqrt(x) * u * u / 9.81), // JONSWAP fetch-limited Hs
                    "wavePeriodS", r1(0.286 * Math.cbrt(x) * u / 9.81)); // JONSWAP fetch-limited peak period
        }));
    }

    static Map<String, Object> rock(double lat, double lon) {
        LocalDateTime now = now();
        double e = elevation(lat, lon);
        List<Object> days = new ArrayList<>();
        for (int d = 6; d >= 0; d--) {
            LocalDate day = now.toLocalDate().minusDays(d);
            double p = 0, sun = 0, tmax = -99;
            for (int h = 0; h < (d == 0 ? now.getHour() + 1 : 24); h++) {
                Wx w = wx(lat, lon, e, day.atTime(h, 0));
                p += w.precip;
                tmax = Math.max(tmax, w.t);
                if (w.clear > 120) sun += 1 - w.cloud; // sunshine: WMO 120 W/m² threshold, cloud-free share of the hour
            }
            days.add(obj("date", day.toString(), "precipMm", r1(p), "sunHours", r1(sun), "tempMaxC", r1(tmax)));
        }
        return obj("ok", true, "days", days);
    }

    // snowpack drivers of the last 72 h at height e: new snow (cm), max wind (km/h), max temperature (°C)
    static double[] snowpack(double lat, double lon, double e, LocalDateTime now) {
        double[] s = {0, 0, -99};
        for (int i = 0; i < 72; i++) {
            Wx w = wx(lat, lon, e, now.truncatedTo(ChronoUnit.HOURS).minusHours(i));
            s[0] += w.snow;
            s[1] = Math.max(s[1], w.wind);
            s[2] = Math.max(s[2], w.t);
        }
        return s;
    }

    // danger level 1-5: base 1 (2 in midwinter), +1 per 20 cm new snow, +1 drifting wind, +1 spring warming
    static int danger(double[] s, int month) {
        return (int) clamp(1 + (month == 12 || month <= 2 ? 1 : 0) + Math.floor(s[0] / 20) + (s[1] >= 45 ? 1 : 0)
                + (s[2] > 2 && month >= 3 ? 1 : 0), 1, 5);
    }

    static Map<String, Object> avalanche(double lat, double lon, boolean en, String self) {
        LocalDateTime now = now();
        int m = now.getMonthValue();
        if (lat < 45.5 || lat > 47.75 || lon < 5.5 || lon > 17 || elevation(lat, lon) < 1000 || (m > 4 && m < 12))
            throw new Fail(404, "no avalanche bulletin for this place and date");
        double[] hi = snowpack(lat, lon, 2400, now), lo = snowpack(lat, lon, 1600, now);
        int above = danger(hi, m), below = danger(lo, m);
        List<Object> problems = new ArrayList<>();
        if (hi[0] >= 10) problems.add(en ? "new snow" : "Neuschnee");
        if (hi[1] >= 45) problems.add(en ? "wind slab" : "Triebschnee");
        if (hi[2] > 2 && m >= 3) problems.add(en ? "wet snow" : "Nassschnee");
        if (problems.isEmpty()) problems.add(en ? "persistent weak layers" : "Altschnee");
        Place near = nearest(lat, lon, 60);
        LocalDateTime until = now.toLocalDate().plusDays(now.getHour() >= 17 ? 1 : 0).atTime(17, 0);
        String summary = String.format(Locale.ROOT, en ? "New snow in 72 h: %.0f cm at 2400 m, %.0f cm at 1600 m; wind up to %.0f km/h."
                : "Neuschnee in 72 h: %.0f cm auf 2400 m, %.0f cm auf 1600 m; Wind bis %.0f km/h.", hi[0], lo[0], hi[1]);
        return obj("ok", true, "regionName", near != null ? near.admin : en ? "Alps" : "Alpen", "validUntil", iso(until),
                "maxDanger", Math.max(above, below), "belowTreeline", below, "aboveTreeline", above, "problems", problems,
                "summary", summary, "sourceUrl", self);
    }

    record Kind(String key, String de, String en, String unit, ToDoubleFunction<Wx> f, double[] levels) {}

    static final List<Kind> KINDS = List.of(
            new Kind("gewitter", "Gewitter", "Thunderstorms", " J/kg CAPE", w -> w.code == 95 ? w.cape : 0, new double[]{1, 2000, 3000, 1e9}),
            new Kind("wind", "Windböen", "Wind gusts", " km/h", Wx::gust, new double[]{50, 65, 89, 105}),
            new Kind("starkregen", "Starkregen", "Heavy rain", " mm/h", Wx::precip, new double[]{4, 10, 25, 40}),
            new Kind("schnee", "Schneefall", "Snowfall", " cm/h", Wx::snow, new double[]{1, 2.5, 5, 10}),
            new Kind("hitze", "Hitze", "Heat", " °C", Wx::t, new double[]{30, 33, 38, 42}),
            new Kind("frost", "Strenger Frost", "Severe frost", " °C", w -> -w.t, new double[]{10, 15, 20, 25}));
    static final String[] LEVELS = {"minor", "moderate", "severe", "extreme"};
    static final String[] LEVEL_DE = {"Wetterwarnung", "Markante Wetterwarnung", "Unwetterwarnung", "Extreme Unwetterwarnung"};
    static final String[] LEVEL_EN = {"Weather warning", "Marked weather warning", "Severe weather warning", "Extreme weather warning"};

    // warnings: per kind, each run of the next 48 h whose hourly value passes the kind's lowest threshold (gaps < 3 h joined)
    static Map<String, Object> warnings(double lat, double lon, boolean en, String self) {
        LocalDateTime start = now().truncatedTo(ChronoUnit.HOURS);
        double e = elevation(lat, lon);
        Place near = nearest(lat, lon, 30);
        List<Wx> ws = new ArrayList<>();
        for (int i = 0; i < 48; i++) ws.add(wx(lat, lon, e, start.plusHours(i)));
        List<Object> out = new ArrayList<>();
        for (Kind k : KINDS) {
            int first = -1, last = -1;
            double max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i <= ws.size(); i++) {
                double v = i < ws.size() ? k.f.applyAsDouble(ws.get(i)) : Double.NEGATIVE_INFINITY;
                if (v >= k.levels[0]) {
                    if (first < 0) first = i;
                    last = i;
                    max = Math.max(max, v);
                } else if (first >= 0 && (i - last >= 3 || i == ws.size())) {
                    out.add(warning(k, first, last, max, start, en, near, lat, lon));
                    first = -1;
                    max = Double.NEGATIVE_INFINITY;
                }
            }
        }
        return obj("ok", true, "region", near != null ? near.admin : null, "sourceUrl", self, "warnings", out);
    }

    static Map<String, Object> warning(Kind k, int first, int last, double max, LocalDateTime start, boolean en, Place near, double lat, double lon) {
        int level = 0;
        while (level < 3 && max >= k.levels[level + 1]) level++;
        String name = en ? k.en : k.de, onset = iso(start.plusHours(first)), expires = iso(start.plusHours(last + 1));
        String peak = (k.key.equals("frost") ? -Math.round(max) : Math.round(max)) + k.unit;
        return obj("id", k.key + "-" + onset, "kind", name, "level", LEVELS[level],
                "areaDesc", near != null ? near.name : String.format(Locale.ROOT, "%.3f, %.3f", lat, lon),
                "onset", onset, "expires", expires, "headline", (en ? LEVEL_EN : LEVEL_DE)[level] + ": " + name,
                "description", String.format(en ? "%s from %s to %s, peak %s." : "%s von %s bis %s, Spitze %s.",
                        name, onset.replace('T', ' '), expires.replace('T', ' '), peak),
                "instruction", level == 0 ? null : en ? "Postpone or shorten outdoor training." : "Training im Freien verschieben oder kürzen.");
    }

    // ---- route and tiles ----

    // straight segments between the points, densified (~100 m steps, at most ~2000 points), heights from elevation()
    static Map<String, Object> route(String pts) {
        if (pts == null || pts.isBlank()) throw new Fail(400, "missing points (lat,lon;lat,lon…)");
        List<double[]> wp = new ArrayList<>();
        for (String s : pts.split(";")) {
            String[] c = s.split(",");
            if (c.length != 2) throw new Fail(400, "invalid point '" + s + "'");
            wp.add(new double[]{coord(Map.of("lat", c[0]), "lat", 90), coord(Map.of("lon", c[1]), "lon", 180)});
        }
        if (wp.size() < 2) throw new Fail(400, "a route needs at least two points");
        double total = 0, ascent = 0, prev = Double.NaN;
        for (int i = 1; i < wp.size(); i++) total += km(wp.get(i - 1)[0], wp.get(i - 1)[1], wp.get(i)[0], wp.get(i)[1]);
        double step = Math.max(0.1, total / 2000);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < wp.size(); i++) {
            double[] a = wp.get(i), b = wp.get(Math.min(i + 1, wp.size() - 1));
            int n = i + 1 < wp.size() ? Math.max(1, (int) Math.ceil(km(a[0], a[1], b[0], b[1]) / step)) : 1;
            for (int k = 0; k < n; k++) {
                double f = (double) k / n, la = a[0] + f * (b[0] - a[0]), lo = a[1] + f * (b[1] - a[1]), h = elevation(la, lo);
                if (h > prev) ascent += h - prev;
                prev = h;
                out.add(new double[]{Math.round(la * 1e5) / 1e5, Math.round(lo * 1e5) / 1e5, r1(h)});
            }
        }
        return obj("ok", true, "distanceKm", r2(total), "ascentM", Math.round(ascent), "points", out);
    }

    // 256 px tile: one hypsometric colour for the modelled height at the tile centre (web-mercator XYZ), 32 px grid
    static byte[] tile(String path) {
        String[] s = path.split("/");
        int z, x, y;
        try {
            if (s.length != 5 || !s[4].endsWith(".png")) throw new NumberFormatException();
            z = Integer.parseInt(s[2]);
            x = Integer.parseInt(s[3]);
            y = Integer.parseInt(s[4].substring(0, s[4].length() - 4));
        } catch (NumberFormatException e) {
            throw new Fail(404, "no such tile");
        }
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) throw new Fail(404, "no such tile");
        double n = 1 << z, lon = (x + 0.5) / n * 360 - 180, lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + 0.5) / n))));
        double h = clamp(elevation(lat, lon) / 3000, 0, 1);
        int base = ((int) (170 + 70 * h) << 16) | ((int) (205 - 20 * h) << 8) | (int) (160 + 60 * h), grid = (base >> 1) & 0x7f7f7f;
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) for (int j = 0; j < 256; j++) img.setRGB(i, j, i % 32 == 0 || j % 32 == 0 ? grid : base);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
        return o.toByteArray();
    }

    // ---- small helpers and the JSON writer ----

    static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
    static double sq(double v) { return v * v; }
    static double r1(double v) { return Math.round(v * 10) / 10.0; }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    static void write(StringBuilder b, Object v) {
        if (v == null) b.append("null");
        else if (v instanceof Double d) {
            if (!Double.isFinite(d)) b.append("null");
            else if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append(d.longValue());
            else b.append(d);
        } else if (v instanceof Number || v instanceof Boolean) b.append(v);
        else if (v instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (v instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof double[] a) {
            List<Object> l = new ArrayList<>();
            for (double x : a) l.add(x);
            write(b, l);
        } else if (v instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) b.append(',');
                write(b, l.get(i));
            }
            b.append(']');
        } else throw new IllegalArgumentException("not JSON: " + v.getClass());
    }
}
