/*
 * Stand-in for the dispatch back end's HTTP side (part of DispatchServer), on 127.0.0.1:
 *   GET  /api/fleet/verifyFleetCode?fleetId=  and  GET /api/fleet/checkFleetCode?fleetId=
 *        -> {returnCode 200, response:{password:{mDispatcher}, country, generalSetting:{switchMapProvider}, isActive, name}} | {returnCode 404}
 *   GET  /api/vehicle/carPrice?vehicleType=&zoneId=&travelerType=&corporateId=
 *        -> {maxPassengers, maxLuggages, fare:{feesByCurrencies:[{currencyISO, startingNow, ...}]}} | HTTP 404
 *   GET  /api/vehicle/fromAirport?vehicleType=&geo=lng,lat -> {blackListArea:[inside a black-listed area for that type]}
 *   GET  /api/mapProvider/geoCoding?latlng=lat,lng (nearest place within 5 km: results[]) | ?place_id= (result)
 *   GET  /api/mapProvider/place/autocomplete?input=&location=lat,lng -> predictions[{place_id, description}] nearest first
 *   GET  /api/mapProvider/place/details?placeid= -> result
 *   GET  /api/mapProvider/directions?origin=lat,lng&destination=lat,lng[&waypoints=optimize:true|lat,lng|...]
 *        -> routes[{legs[{distance, duration}], overview_polyline:{points}, bounds}]: straight lines, fleet speedKmh
 *   GET  /api/mapProvider/distancematrix?origins=lat,lng|...&destinations=lat,lng|... -> rows[{elements[{distance, duration}]}]
 *        The mapProvider paths answer in Google's JSON shapes (status OK or ZERO_RESULTS) and want token= a token
 *        from getTokenMapProvider (or issueMapToken), else HTTP 401.
 *   POST /api/report/add  JSON array of reports -> {code 200} (kept in memory; DispatchServer.reports()) | {code 400}
 *   GET  /images/**  a PNG (an uploaded avatar, or one drawn from the path); GET /pages/about.html  the fleet's about page
 *   GET  /3ds?id=  the bank's 3-D Secure page of a pending card: a Confirm link to /3ds/done?data3ds=id | HTTP 404
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static stub.server.DispatchServer.*;

/**
 * Answers the back end's HTTP endpoints from in-memory state held on DispatchServer, so the app
 * can run against it locally. start binds a server to the loopback address with a cached thread
 * pool. handle decodes the query, reads the whole body, and calls route while holding the
 * DispatchServer's monitor, so route calls run one at a time against the shared fleet, zone,
 * places, tokens, reports and images. The type of route's result picks the reply: an Integer is
 * sent as that status with m() as its JSON body, a byte array as a PNG, a String as HTML, and
 * anything else as JSON with status 200. A RuntimeException thrown while routing becomes status
 * 400.
 */
@SuppressWarnings("unchecked")
final class HttpApi implements HttpHandler {
    private final DispatchServer server;

    private HttpApi(DispatchServer server) {
        this.server = server;
    }

    static HttpServer start(DispatchServer server, int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpApi(server));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http;
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        Object r;
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            byte[] body = readAll(x);
            synchronized (server) {
                r = route(x.getRequestMethod(), path, q, body);
            }
        } catch (RuntimeException e) {
            r = 400;
        }
        int status = r instanceof Integer ? (Integer) r : 200;
        byte[] out = r instanceof byte[] ? (byte[]) r : r instanceof String ? ((String) r).getBytes(StandardCharsets.UTF_8)
                : json(r instanceof Integer ? m() : r).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png" : r instanceof String ? "text/html; charset=utf-8" : "application/json");
        x.sendResponseHeaders(status, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(HttpExchange x) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = x.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body) throws IOException {
        Map<String, Object> fleet = server.fleet;
        if (path.startsWith("/api/mapProvider/") && !server.mapTokens.contains(q.get("token"))) return 401;
        switch (method + " " + path) {
            case "GET /api/fleet/verifyFleetCode":
            case "GET /api/fleet/checkFleetCode":
                if (!fleet.get("fleetId").equals(q.get("fleetId"))) return m("returnCode", 404, "response", m());
                return m("returnCode", 200, "response", m("password", fleet.get("password"), "country", fleet.get("country"),
                        "generalSetting", fleet.get("generalSetting"), "isActive", fleet.get("isActive"), "name", fleet.get("name")));
            case "GET /api/vehicle/carPrice": {
                Map<String, Object> vt = server.vehicleType(q.get("vehicleType"));
                if (vt == null || !server.zone.get("zoneId").equals(q.get("zoneId"))) return 404;
                Map<String, Object> fees = copy(vt.get("fare"));
                fees.remove("tiers");
                return m("maxPassengers", vt.get("maxPassengers"), "maxLuggages", vt.get("maxLuggages"), "fare", m("feesByCurrencies", Arrays.asList(fees)));
            }
            case "GET /api/vehicle/fromAirport": {
                double[] p = geo(Arrays.asList((Object[]) String.valueOf(q.get("geo")).split(",")));
                boolean black = false;
                for (Object area : list(server.zone.get("blackListAreas")))
                    black |= p != null && list(map(area).get("vehicleTypes")).contains(q.get("vehicleType")) && inside(list(map(area).get("polygon")), p);
                return m("blackListArea", Arrays.asList(black));
            }
            case "GET /api/mapProvider/geoCoding": {
                if (q.containsKey("place_id") || q.containsKey("placeId")) return details(q.containsKey("place_id") ? q.get("place_id") : q.get("placeId"));
                double[] p = latLng(q.get("latlng"));
                Map<String, Object> best = null;
                for (Map<String, Object> place : server.places)
                    if (p != null && distance(p, point(place)) < 5000 && (best == null || distance(p, point(place)) < distance(p, point(best)))) best = place;
                // Google's reverse geocoding can list several results, but this stub returns at
                // most one: the single nearest place within 5000 m of the point.
                return best == null ? m("status", "ZERO_RESULTS", "results", new ArrayList<>()) : m("status", "OK", "results", Arrays.asList(place(best)));
            }
            case "GET /api/mapProvider/place/autocomplete": {
                String input = String.valueOf(q.get("input")).toLowerCase();
                double[] p = latLng(q.get("location"));
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> place : server.places)
                    if (!input.trim().isEmpty() && (place.get("name") + " " + place.get("address")).toLowerCase().contains(input.trim())) found.add(place);
                if (p != null) found.sort(Comparator.comparingDouble(place -> distance(p, point(place))));
                List<Object> predictions = new ArrayList<>();
                for (Map<String, Object> place : found)
                    predictions.add(m("place_id", place.get("place_id"), "description", place.get("name") + ", " + place.get("address") + ", " + server.city));
                return m("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
            }
            case "GET /api/mapProvider/place/details":
                return details(q.get("placeid"));
            case "GET /api/mapProvider/directions": {
                List<double[]> points = new ArrayList<>();
                points.add(latLng(q.get("origin")));
                if (q.get("waypoints") != null)
                    for (String w : q.get("waypoints").split("\\|")) if (!w.isEmpty() && !w.startsWith("optimize:")) points.add(latLng(w));
                points.add(latLng(q.get("destination")));
                if (points.contains(null)) return m("status", "INVALID_REQUEST", "routes", new ArrayList<>());
                List<Object> legs = new ArrayList<>();
                double[] sw = {90, 180}, ne = {-90, -180};
                for (int i = 0; i < points.size(); i++) {
                    double[] p = points.get(i);
                    sw = new double[]{Math.min(sw[0], p[1]), Math.min(sw[1], p[0])};
                    ne = new double[]{Math.max(ne[0], p[1]), Math.max(ne[1], p[0])};
                    if (i > 0) legs.add(element(points.get(i - 1), p));
                }
                return m("status", "OK", "routes", Arrays.asList(m("legs", legs, "overview_polyline", m("points", polyline(points)),
                        "bounds", m("northeast", m("lat", ne[0], "lng", ne[1]), "southwest", m("lat", sw[0], "lng", sw[1])))));
            }
            case "GET /api/mapProvider/distancematrix": {
                List<Object> rows = new ArrayList<>();
                for (String o : String.valueOf(q.get("origins")).split("\\|")) {
                    // Origins that don't parse as "lat,lng" are skipped here, and bad destinations
                    // are skipped on the next lines, so rows and elements can fall out of step
                    // with the request. Google's Distance Matrix keeps one row per origin and one
                    // element per destination, and marks the ones it can't resolve NOT_FOUND.
                    if (latLng(o) == null) continue;
                    List<Object> elements = new ArrayList<>();
                    for (String d : String.valueOf(q.get("destinations")).split("\\|")) if (latLng(d) != null) elements.add(element(latLng(o), latLng(d)));
                    rows.add(m("elements", elements));
                }
                return m("status", rows.isEmpty() ? "ZERO_RESULTS" : "OK", "rows", rows);
            }
            case "POST /api/report/add": {
                Object reports = JSON.readValue(body, Object.class);
                if (!(reports instanceof List)) return m("code", 400);
                server.reports.addAll((List<Object>) reports);
                return m("code", 200);
            }
            case "GET /3ds":
                if (!server.pending3ds.containsKey(q.get("id"))) return 404;
                return "<html><body><p>" + fleet.get("name") + ": confirm the card</p><a href=\"/3ds/done?data3ds=" + q.get("id") + "\">Confirm</a></body></html>";
            case "GET /3ds/done":
                return "<html><body><p>Confirmed</p></body></html>";
            case "GET /pages/about.html":
                return "<html><body><h1>" + fleet.get("name") + "</h1><p>" + server.city + ", " + fleet.get("country") + "</p></body></html>";
        }
        if (method.equals("GET") && path.startsWith("/images/")) return server.images.containsKey(path) ? server.images.get(path) : png(path);
        return 404;
    }

    private Object details(String placeId) {
        for (Map<String, Object> place : server.places) if (place.get("place_id").equals(placeId)) return m("status", "OK", "result", place(place));
        return m("status", "ZERO_RESULTS");
    }

    private Map<String, Object> place(Map<String, Object> p) {
        Object country = server.fleet.get("country");
        return m("place_id", p.get("place_id"), "name", p.get("name"), "geometry", m("location", m("lat", p.get("lat"), "lng", p.get("lng"))),
                "address_components", Arrays.asList(
                        m("long_name", p.get("locality"), "short_name", p.get("locality"), "types", Arrays.asList("locality", "political")),
                        m("long_name", server.city, "short_name", server.city, "types", Arrays.asList("administrative_area_level_1", "political")),
                        m("long_name", country, "short_name", country, "types", Arrays.asList("country", "political")),
                        m("long_name", p.get("zip"), "short_name", p.get("zip"), "types", Arrays.asList("postal_code"))),
                "formatted_address", p.get("name") + ", " + p.get("address") + ", " + server.city + ", " + country, "vicinity", p.get("address"));
    }

    /** A leg or matrix element between two [lng, lat] points: straight-line metres, seconds at the fleet's speed. */
    private Map<String, Object> element(double[] a, double[] b) {
        long meters = Math.round(distance(a, b)), secs = server.seconds(meters);
        return m("status", "OK", "distance", m("value", meters, "text", String.format("%.1f km", meters / 1000.0)),
                "duration", m("value", secs, "text", Math.max(1, Math.round(secs / 60.0)) + " mins"));
    }

    private static double[] point(Map<String, Object> place) {
        return new double[]{d(place.get("lng")), d(place.get("lat"))};
    }

    /** "lat,lng" as [lng, lat], or null. */
    private static double[] latLng(String s) {
        String[] p = s == null ? new String[0] : s.trim().split("\\s*,\\s*");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[1]), Double.parseDouble(p[0])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Google's encoded polyline of [lng, lat] points. */
    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[1] * 1e5), lng = Math.round(p[0] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() | 0xFF000000, true));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
