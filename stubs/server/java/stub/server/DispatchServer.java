/*
 * Stand-in for the dispatch back end: socket.io (netty-socketio, EIO 3, speaks with socket.io-client 1.0.x) and
 * HTTP (HttpApi) on 127.0.0.1, state in memory seeded from seed.json (fleet, vehicle types, zone, queue, drivers,
 * places, users, promos, receipts). Every answer is computed from the request and that state.
 * Start: main(socketPort, httpPort), or start(socketPort, httpPort) / stop() (0 = a free port); from Maven:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.server.DispatchServer -Dexec.arguments=9092,8080
 *   (not -Dexec.args: that property also reaches the pom's aapt execution).
 *
 * Socket events (the reply is emitted back under the request's name; a JSON object reply carries the request's
 * x-request-id). Before sign-in:
 *   authorise {phone:{country,number}, password, fleetId, deviceToken, rv, ime} -> {returnCode, currentRev, info}
 *     1 ok (info: user + dispatcherInfo in DispatchInfo's shape), 2 no password on this fleet and the device (ime)
 *     is not verified, 3 unknown phone, 4 unknown or inactive fleet, 5 wrong password, 6 maintenance,
 *     7 rv older than fleet.minRev, 10 inactive user (msg), 11 the fleet needs a password and none was sent.
 *     dispatcherInfo.googleKey.key = Base64(UTF-8 bytes of the key XOR the UTF-8 bytes of userId + "68686868",
 *     the key bytes repeated); decrypting is the same XOR after Base64-decoding.
 *   register / forgotPassword {phone, fleetId} -> {returnCode 200|404}: an SMS code, printed on stdout
 *   verify {phone, fleetId, code, ime} -> as authorise 1 (the device becomes verified) | {returnCode 406}
 *   resetPassword {phone, fleetId, code, newPw} -> {returnCode 200|406 wrong code|407 empty password}
 * After sign-in (otherwise {returnCode 401, code 0}):
 *   logout {} -> {returnCode 200}; updateDeviceToken {deviceToken} -> {returnCode 200} (also before sign-in: kept for it);
 *   getTokenMapProvider {deviceToken} -> {returnCode 200, token} (the token the /api/mapProvider paths want)
 *   move {geo:[lng,lat], ty?, di?} -> {code 1, result:{vehicleType, drivers:{type:[{userId,cur,prev}]}, currency,
 *     info:[zoneId, zoneName, currencyISO, unit, inTraffic], zoneIds}} | {code 0} outside the zone
 *   subscribe / unSubscribe {userId, channel} -> {code 1}; then push driverLocation {userId, lat, lon}
 *   eta {vehicleTypeId, distance, duration, pickup, destination?, pickupTime, promoCode, phone} -> {returnCode 200, response: BookETA + currencyISO}
 *   checkPromotionCodePartner {promotionCode, phone, ...} -> {code 1, data:{type, value, currencyISO}} | {code 2 unknown|3 expired|5 used up|6 per-user limit}
 *   rq Book -> {code true, info: booking} | {code false, info:{promo|credit|notBlackList|pickUpTime+minimumBookAhead+maximumBookAhead}}
 *   getLB {limit, skip} -> [booking]; getFleetInfo {fleetId, vehicleType} -> {ft, iconOnMap, editDestination}
 *   drvInfo {userId} -> {plateNumber, liked, firstName, lastName, avatar, phone}; getTrackingDrv {userId} -> {code 1, cur:[lat,lng]}
 *   editNoteBooking {note, bookId} / updateDestinationMD {location..., bookId} -> {code 1|0}
 *   getCancelAmount {bookId} -> {charge, currencyISO, value}; cancel {fleetId, bookId} -> {bookId, charge, total, currencyISO, returnCode}
 *   updateDispatch {bookId, dispatchType, drvInfo?} -> {code 1} | {code 0, status}
 *   chat {bookId, userId, body, id, ...} -> ack {id, bookId, status 1|0}; driver messages: push chatMessage {id, bookId, userId, phone, body, time}
 *   getListCard {zoneId?|geo?} -> {code "1", data, paymentClearanceHouses, stripe, zoneId}; setCardDefault {cardId} -> {code "1"|"0"}
 *   deleteListCreditToken {listCard:[{gateway, localToken}]} -> {returnCode 200|404}
 *   createCreditToken {cardNumber, expiredDate MM/yyyy, cardHolder, cvv, gateway, ...} -> {returnCode 200|421|422|432|462, response: card}
 *     A number beginning 4000 asks for 3-D Secure: {returnCode 200, response:{3ds_url}}, the bank's page (HttpApi /3ds);
 *     its Confirm link carries data3ds, and {data3ds} from the same user stores the card (else 437)
 *   getHistoryForMDispatcher {startDate, endDate, start, num, timezone} -> {returnCode 200|405, response:[receipt]}
 *   listReportFormDispatcher (same + currencyISO) -> {returnCode 200|405, response:[{completedTime, totalBooking, totalCommission, total}]}
 *   getQueue {queueId} -> [{userId, phone, firstName, lastName, time, vehicle:{plateNumber, vehicleType}}]
 *   removeFromQueue {userId:[...], queueId} -> {code 1, removed}; rqDrvQueue {numberDrv} -> {code 1, added} | {code 0}
 *   updateProfile {dataObjEncode (Base64 image), email, firstName, lastName} -> {returnCode 200, response:{firstName, lastName, email, avatar}} | {returnCode 406}
 *   changePassword {oldPw, newPw} -> {returnCode 200|406 wrong old|407 empty new}
 * Pushes: driverLocation, chatMessage, duplicatedAccount {msg} (same user signed in on another device),
 *   serverMsg / doAnything {msg} (sendServerNotice). Booking actions go as FCM data {action, data: JSON text} to the
 *   device token of the booking's dispatcher (FirebaseInstanceId.deliver): accept, confirmed, cancel, arrive,
 *   noShow, noDriver, editBooking, startedTrip, removeBooking (bookingAction).
 * HTTP (HttpApi; parameters and replies there): GET /api/fleet/verifyFleetCode, GET /api/fleet/checkFleetCode,
 *   GET /api/vehicle/carPrice, GET /api/vehicle/fromAirport, GET /api/mapProvider/geoCoding, /place/autocomplete,
 *   /place/details, /directions, /distancematrix, POST /api/report/add, GET /images/**, GET /pages/about.html.
 */
package stub.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("unchecked")
public class DispatchServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final String[] EVENTS = {"authorise", "register", "verify", "forgotPassword", "resetPassword", "logout",
            "updateDeviceToken", "getTokenMapProvider", "move", "subscribe", "unSubscribe", "eta", "rq", "getLB",
            "getFleetInfo", "drvInfo", "getTrackingDrv", "editNoteBooking", "updateDestinationMD", "getCancelAmount",
            "cancel", "updateDispatch", "chat", "checkPromotionCodePartner", "getListCard", "setCardDefault",
            "deleteListCreditToken", "createCreditToken", "getHistoryForMDispatcher", "listReportFormDispatcher",
            "getQueue", "removeFromQueue", "rqDrvQueue", "updateProfile", "changePassword"};
    private static final List<String> BUSY = Arrays.asList("booked", "arrived", "engaged");

    public final Map<String, Object> fleet, zone, dispatchInfo;
    public final List<Map<String, Object>> vehicleTypes, places, users, promos, receipts;
    final String city;
    final Map<String, Map<String, Object>> drivers = new LinkedHashMap<>();
    final Map<String, Long> queue = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> bookings = new LinkedHashMap<>();
    final Set<String> mapTokens = new HashSet<>();
    final List<Object> reports = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    final Map<String, Object[]> pending3ds = new HashMap<>();
    private final Map<String, Integer> promoUse = new HashMap<>();
    private final Random random = new Random();
    private int nextBookId, seq;
    private SocketIOServer io;
    private HttpServer http;

    public DispatchServer() throws IOException {
        try (InputStream in = DispatchServer.class.getResourceAsStream("/seed.json")) {
            Map<String, Object> seed = JSON.readValue(in, LinkedHashMap.class);
            fleet = map(seed.get("fleet"));
            dispatchInfo = map(fleet.get("dispatchInfo"));
            zone = map(seed.get("zone"));
            city = s(seed.get("city"));
            vehicleTypes = (List) list(seed.get("vehicleTypes"));
            places = (List) list(seed.get("places"));
            users = (List) list(seed.get("users"));
            promos = (List) list(seed.get("promos"));
            receipts = (List) list(seed.get("receipts"));
            for (Object d : list(seed.get("drivers"))) drivers.put(s(map(d).get("userId")), map(d));
            for (Object e : list(map(seed.get("queue")).get("drivers")))
                queue.put(s(map(e).get("userId")), System.currentTimeMillis() - (long) d(map(e).get("minutesAgo")) * 60000);
            nextBookId = (int) d(fleet.get("nextBookId"));
        }
    }

    public static void main(String[] args) throws Exception {
        DispatchServer server = new DispatchServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 9092, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("stub.server: socket.io on http://127.0.0.1:" + server.socketPort() + ", HTTP on http://127.0.0.1:" + server.httpPort());
        new CountDownLatch(1).await();
    }

    public void start(int socketPort, int httpPort) throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort == 0 ? freePort() : socketPort);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        for (String event : EVENTS) io.addEventListener(event, Object.class, (client, data, ack) -> reply(client, event, data));
        io.start();
        http = HttpApi.start(this, httpPort == 0 ? freePort() : httpPort);
    }

    public void stop() {
        if (io != null) io.stop();
        if (http != null) http.stop(0);
    }

    public int socketPort() {
        return io.getConfiguration().getPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // ---- hooks for tests: drive the state a real fleet would change ----

    /** A driver's new position; clients subscribed to the driver get driverLocation. */
    public synchronized void moveDriver(String userId, double lat, double lng) {
        Map<String, Object> driver = drivers.get(userId);
        driver.put("prev", driver.get("geo"));
        driver.put("geo", Arrays.asList(lng, lat));
        for (SocketIOClient c : io.getAllClients())
            if (subs(c).contains(userId)) c.sendEvent("driverLocation", m("userId", userId, "lat", lat, "lon", lng));
    }

    /**
     * What the fleet does with a booking, pushed to its dispatcher over FCM: accept (the offered driver accepts;
     * "confirmed" for a reservation), arrive, startedTrip, noDriver, editBooking (dt = {request?, time?}),
     * cancel (dt.canceller, default "CC"), noShow, removeBooking (the trip is completed and goes to history).
     */
    public synchronized boolean bookingAction(String bookId, String action, Map<String, Object> dt) {
        Map<String, Object> bk = bookings.get(bookId);
        if (bk == null) return false;
        Map<String, Object> data = m("bookId", bookId);
        switch (action) {
            case "accept":
            case "confirmed": {
                Map<String, Object> driver = drivers.get(s(bk.get("driverId")));
                if (driver == null) return false;
                boolean later = b(bk.get("reservation"));
                action = later ? "confirmed" : "accept";
                bk.put("status", later ? "confirmed" : "booked");
                bk.put("drvInfo", driverInfo(driver));
                data.putAll(m("status", bk.get("status"), "drvInfo", bk.get("drvInfo"),
                        "cancelInfo", m("policies", m("value", fmt(d(fleet.get("cancelFee"))))),
                        "currencySymbol", bk.get("currencySymbol"), "currencyISO", bk.get("currencyISO"),
                        "paxAppAlert", fleet.get("paxAppAlert")));
                break;
            }
            case "arrive":
                bk.put("status", "arrived");
                break;
            case "startedTrip":
                bk.put("status", "engaged");
                break;
            case "noDriver":
                bk.put("status", "action");
                bk.remove("driverId");
                bk.remove("drvInfo");
                break;
            case "editBooking":
                map(bk.get("request")).putAll(map(map(dt).get("request")));
                map(bk.get("time")).putAll(map(map(dt).get("time")));
                data.put("dt", dt);
                break;
            case "cancel":
                bookings.remove(bookId);
                receipt(bk, "Canceled by CC", 0, "canceled");
                data.put("canceller", dt != null && dt.get("canceller") != null ? dt.get("canceller") : "CC");
                break;
            case "noShow": {
                double fee = d(fleet.get("cancelFee"));
                bookings.remove(bookId);
                data.put("charge", fee > 0);
                data.put("ticketDetail", receipt(bk, "No show", fee, "completed"));
                break;
            }
            case "removeBooking":
                bookings.remove(bookId);
                receipt(bk, (int) d(map(bk.get("request")).get("paymentType")) == 3 ? "mDispatcher card" : "Cash", tripFare(bk), "completed");
                break;
            default:
                return false;
        }
        Map<String, Object> user = user(s(bk.get("dispatcherId")));
        String token = user == null ? null : s(user.get("deviceToken"));
        Map<String, String> message = new HashMap<>();
        message.put("action", action);
        message.put("data", json(data));
        return token != null && FirebaseInstanceId.deliver(token, message);
    }

    /** The booking's driver writes to its dispatcher (push chatMessage). */
    public synchronized boolean driverChat(String bookId, String body) {
        Map<String, Object> bk = bookings.get(bookId);
        Map<String, Object> driver = bk == null ? null : drivers.get(s(bk.get("driverId")));
        if (driver == null) return false;
        Map<String, Object> msg = m("id", "chat-" + bookId + "-" + System.currentTimeMillis(), "bookId", bookId,
                "userId", driver.get("userId"), "phone", driver.get("phone"), "body", body, "time", iso(System.currentTimeMillis()));
        messages(bk).add(msg);
        for (SocketIOClient c : io.getAllClients())
            if (Objects.equals(c.get("uid"), bk.get("dispatcherId"))) c.sendEvent("chatMessage", msg);
        return true;
    }

    /** A server notice to every signed-in client: serverMsg or doAnything, {msg}. */
    public synchronized void sendServerNotice(String event, String msg) {
        for (SocketIOClient c : io.getAllClients()) if (c.has("uid")) c.sendEvent(event, m("msg", msg));
    }

    public synchronized String issueMapToken() {
        String token = "map-" + UUID.randomUUID();
        mapTokens.add(token);
        return token;
    }

    public synchronized List<Object> reports() {
        return new ArrayList<>(reports);
    }

    /** The SMS code last sent to a phone number (register / forgotPassword). */
    public synchronized String verificationCode(String number) {
        Map<String, Object> u = userByPhone(m("number", number));
        return u == null ? null : codes.get(s(u.get("userId")));
    }

    // ---- socket.io ----

    private void reply(SocketIOClient c, String event, Object data) {
        Map<String, Object> q = data instanceof Map ? (Map<String, Object>) data : new LinkedHashMap<>();
        Object r;
        synchronized (this) {
            r = handle(c, event, q);
        }
        if (r instanceof Map && q.containsKey("x-request-id")) ((Map<String, Object>) r).put("x-request-id", q.get("x-request-id"));
        c.sendEvent(event, r);
    }

    private Object handle(SocketIOClient c, String event, Map<String, Object> q) {
        switch (event) {
            case "authorise":
                return authorise(c, q);
            case "register":
            case "forgotPassword": {
                Map<String, Object> u = fleetOk(q) ? userByPhone(q.get("phone")) : null;
                if (u == null) return m("returnCode", 404);
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(s(u.get("userId")), code);
                System.out.println("stub.server: SMS to " + map(u.get("phone")).get("full") + ": " + code);
                return m("returnCode", 200);
            }
            case "verify":
            case "resetPassword": {
                Map<String, Object> u = fleetOk(q) ? userByPhone(q.get("phone")) : null;
                if (u == null) return m("returnCode", 404);
                if (!Objects.equals(codes.get(s(u.get("userId"))), s(q.get("code")))) return m("returnCode", 406);
                if (event.equals("verify")) {
                    codes.remove(s(u.get("userId")));
                    if (q.get("ime") != null) list(u.computeIfAbsent("devices", k -> new ArrayList<>())).add(s(q.get("ime")));
                    return signIn(c, u, q);
                }
                if (empty(q.get("newPw"))) return m("returnCode", 407);
                codes.remove(s(u.get("userId")));
                u.put("password", s(q.get("newPw")));
                return m("returnCode", 200);
            }
        }
        Map<String, Object> u = user(c.get("uid"));
        if (u == null && event.equals("updateDeviceToken") && !empty(q.get("deviceToken"))) {
            c.set("deviceToken", s(q.get("deviceToken")));
            return m("returnCode", 200);
        }
        if (u == null) return m("returnCode", 401, "code", 0);
        String uid = s(u.get("userId"));
        Map<String, Object> bk = own(uid, q.get("bookId"));
        String iso = s(map(fleet.get("currency")).get("iso"));
        switch (event) {
            case "logout":
                c.del("uid");
                u.remove("deviceToken");
                return m("returnCode", 200);
            case "updateDeviceToken":
                if (!empty(q.get("deviceToken"))) u.put("deviceToken", s(q.get("deviceToken")));
                return m("returnCode", 200);
            case "getTokenMapProvider":
                return m("returnCode", 200, "token", issueMapToken());
            case "move": {
                double[] p = geo(q.get("geo"));
                if (p == null || !inside(list(zone.get("polygon")), p)) return m("code", 0);
                Map<String, Object> near = new LinkedHashMap<>();
                for (Map<String, Object> vt : vehicleTypes)
                    for (Object name : list(vt.get("di"))) near.put(s(name), nearDrivers(Collections.singletonList(name), p));
                return m("code", 1, "result", m("vehicleType", vehicleTypes, "drivers", near, "currency", fleet.get("currency"),
                        "info", Arrays.asList(zone.get("zoneId"), zone.get("name"), iso, u.get("unitDistance"), false),
                        "zoneIds", Collections.singletonList(zone.get("zoneId"))));
            }
            case "subscribe":
                subs(c).add(s(q.get("userId")));
                return m("code", 1);
            case "unSubscribe":
                subs(c).remove(s(q.get("userId")));
                return m("code", 1);
            case "getTrackingDrv": {
                Map<String, Object> driver = drivers.get(s(q.get("userId")));
                if (driver == null) return m("code", 0);
                double[] g = geo(driver.get("geo"));
                return m("code", 1, "cur", Arrays.asList(g[1], g[0]));
            }
            case "eta": {
                Map<String, Object> vt = vehicleType(s(q.get("vehicleTypeId")));
                double[] pickup = geo(q.get("pickup")), dest = geo(q.get("destination"));
                if (vt == null || pickup == null) return m("returnCode", 404);
                double meters = d(q.get("distance"));
                long secs = (long) d(q.get("duration"));
                if (meters <= 0 && dest != null) secs = seconds(meters = distance(pickup, dest));
                return m("returnCode", 200, "response", fare(vt, meters, secs, !"Now".equals(q.get("pickupTime")), s(q.get("promoCode")), s(q.get("phone"))));
            }
            case "checkPromotionCodePartner": {
                Map<String, Object> p = promo(s(q.get("promotionCode")));
                int code = p == null ? 2 : promoCheck(p, s(q.get("phone")));
                return code != 1 ? m("code", code) : m("code", 1, "data", m("type", p.get("type"), "value", p.get("value"), "currencyISO", p.containsKey("currencyISO") ? p.get("currencyISO") : iso));
            }
            case "rq":
                return request(u, q, iso);
            case "getLB": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> b : bookings.values()) if (uid.equals(b.get("dispatcherId"))) out.add(0, view(b));
                return page(out, (int) d(q.get("skip")), q.containsKey("limit") ? (int) d(q.get("limit")) : 20);
            }
            case "getFleetInfo": {
                Map<String, Object> vt = vehicleType(s(q.get("vehicleType")));
                return vt == null ? m("returnCode", 404) : m("ft", vt.get("ft"), "iconOnMap", vt.get("icmap"), "editDestination", fleet.get("editDestination"));
            }
            case "drvInfo": {
                Map<String, Object> driver = drivers.get(s(q.get("userId")));
                Map<String, Object> r = new LinkedHashMap<>();
                if (driver != null) for (String k : new String[]{"plateNumber", "liked", "firstName", "lastName", "avatar", "phone"}) r.put(k, driver.get(k));
                return r;
            }
            case "editNoteBooking":
                if (bk == null) return m("code", 0);
                map(bk.get("request")).put("note", s(q.get("note")));
                return m("code", 1);
            case "updateDestinationMD": {
                if (bk == null || !b(fleet.get("editDestination")) || geo(q.get("geo")) == null) return m("code", 0);
                Map<String, Object> dest = new LinkedHashMap<>(q);
                dest.keySet().removeAll(Arrays.asList("bookId", "fleetId", "x-request-id"));
                map(bk.get("request")).put("destination", dest);
                return m("code", 1);
            }
            case "getCancelAmount": {
                double fee = bk == null ? 0 : cancelFee(bk);
                return m("charge", fee > 0, "currencyISO", iso, "value", fmt(fee));
            }
            case "cancel": {
                if (bk == null) return m("bookId", s(q.get("bookId")), "charge", false, "total", "0", "currencyISO", iso, "returnCode", 404);
                double fee = cancelFee(bk);
                bookings.remove(s(bk.get("bookId")));
                receipt(bk, "Canceled by mDispatcher", fee, "canceled");
                return m("bookId", bk.get("bookId"), "charge", fee > 0, "total", fmt(fee), "currencyISO", iso, "returnCode", 200);
            }
            case "updateDispatch": {
                if (bk == null) return m("code", 0, "status", "canceled");
                if (!Arrays.asList("action", "pre").contains(s(bk.get("status")))) return m("code", 0, "status", bk.get("status"));
                bk.put("dispatchType", q.get("dispatchType"));
                bk.put("driverId", pickDriver(bk, q));
                bk.put("status", b(bk.get("reservation")) ? "pre" : "pending");
                return m("code", 1);
            }
            case "chat": {
                boolean ok = bk != null && bk.containsKey("drvInfo") && Objects.equals(bk.get("driverId"), s(q.get("userId")));
                if (ok) messages(bk).add(m("id", q.get("id"), "bookId", bk.get("bookId"), "userId", uid, "body", q.get("body"), "time", iso(System.currentTimeMillis())));
                return m("id", q.get("id"), "bookId", q.get("bookId"), "status", ok ? 1 : 0);
            }
            case "getListCard": {
                double[] p = geo(q.get("geo"));
                boolean inZone = p != null ? inside(list(zone.get("polygon")), p) : !q.containsKey("zoneId") || Objects.equals(q.get("zoneId"), zone.get("zoneId"));
                return m("code", "1", "data", cards(u), "paymentClearanceHouses", dispatchInfo.get("paymentClearanceHouses"),
                        "stripe", m("publicKey", fleet.get("stripePublicKey")), "zoneId", inZone ? zone.get("zoneId") : "");
            }
            case "setCardDefault": {
                boolean found = false;
                for (Object card : cards(u)) found |= s(map(card).get("_id")).equals(s(q.get("cardId")));
                if (found) for (Object card : cards(u)) map(card).put("isDefaultCard", s(map(card).get("_id")).equals(s(q.get("cardId"))));
                return m("code", found ? "1" : "0");
            }
            case "deleteListCreditToken": {
                int before = cards(u).size();
                for (Object del : list(q.get("listCard"))) cards(u).removeIf(card -> Objects.equals(map(card).get("localToken"), map(del).get("localToken")));
                if (!cards(u).isEmpty() && cards(u).stream().noneMatch(card -> b(map(card).get("isDefaultCard")))) map(cards(u).get(0)).put("isDefaultCard", true);
                return m("returnCode", cards(u).size() < before ? 200 : 404);
            }
            case "createCreditToken":
                return createCard(u, q);
            case "getHistoryForMDispatcher":
            case "listReportFormDispatcher":
                return history(uid, q, event.equals("listReportFormDispatcher"));
            case "getQueue": {
                List<Object> out = new ArrayList<>();
                if (Objects.equals(q.get("queueId"), queueId()))
                    for (Map.Entry<String, Long> e : queue.entrySet()) {
                        Map<String, Object> driver = drivers.get(e.getKey());
                        out.add(m("userId", e.getKey(), "phone", driver.get("phone"), "firstName", driver.get("firstName"), "lastName", driver.get("lastName"),
                                "time", System.currentTimeMillis() - e.getValue(), "vehicle", m("plateNumber", driver.get("plateNumber"), "vehicleType", driver.get("vehicleType"))));
                    }
                return out;
            }
            case "removeFromQueue": {
                int n = 0;
                if (Objects.equals(q.get("queueId"), queueId())) for (Object id : list(q.get("userId"))) n += queue.remove(s(id)) != null ? 1 : 0;
                return m("code", 1, "removed", n);
            }
            case "rqDrvQueue": {
                if (!q.containsKey("numberDrv")) return m("code", 0);
                List<Object> types = new ArrayList<>();
                for (Map<String, Object> vt : vehicleTypes) types.add(vt.get("ty"));
                int added = 0;
                for (Object id : nearDrivers(types, geo(map(map(dispatchInfo.get("queuingArea")).get("location")).get("coordinates"))))
                    if (added < d(q.get("numberDrv")) && !queue.containsKey(s(map(id).get("userId")))) {
                        queue.put(s(map(id).get("userId")), System.currentTimeMillis());
                        added++;
                    }
                return m("code", 1, "added", added);
            }
            case "updateProfile": {
                String email = s(q.get("email")), image = s(q.get("dataObjEncode"));
                if (!empty(email) && !email.contains("@")) return m("returnCode", 406);
                if (!empty(image)) {
                    String path = "images/avatar/" + uid + "-" + (++seq) + ".png";
                    try {
                        images.put("/" + path, Base64.getMimeDecoder().decode(image));
                    } catch (IllegalArgumentException e) {
                        return m("returnCode", 406);
                    }
                    u.put("avatar", path);
                }
                for (String k : new String[]{"email", "firstName", "lastName"}) if (q.get(k) != null) u.put(k, s(q.get(k)));
                u.put("editedProfile", true);
                return m("returnCode", 200, "response", m("firstName", u.get("firstName"), "lastName", u.get("lastName"), "email", u.get("email"), "avatar", u.get("avatar")));
            }
            case "changePassword":
                if (!Objects.equals(u.get("password"), s(q.get("oldPw")))) return m("returnCode", 406);
                if (empty(q.get("newPw"))) return m("returnCode", 407);
                u.put("password", s(q.get("newPw")));
                return m("returnCode", 200);
        }
        return m("returnCode", 404);
    }

    private Object authorise(SocketIOClient c, Map<String, Object> q) {
        if (!fleetOk(q) || !b(fleet.get("isActive"))) return m("returnCode", 4);
        if (b(fleet.get("maintenance"))) return m("returnCode", 6);
        if (older(s(q.get("rv")), s(fleet.get("minRev")))) return m("returnCode", 7);
        Map<String, Object> u = userByPhone(q.get("phone"));
        if (u == null) return m("returnCode", 3);
        if (!b(u.get("isActive"))) return m("returnCode", 10, "msg", "The account of " + u.get("firstName") + " " + u.get("lastName") + " is inactive.");
        if (b(map(fleet.get("password")).get("mDispatcher"))) {
            if (empty(q.get("password"))) return m("returnCode", 11);
            if (!s(q.get("password")).equals(u.get("password"))) return m("returnCode", 5);
        } else if (!list(u.get("devices")).contains(s(q.get("ime")))) return m("returnCode", 2);
        return signIn(c, u, q);
    }

    private Object signIn(SocketIOClient c, Map<String, Object> u, Map<String, Object> q) {
        String ime = s(q.get("ime"));
        for (SocketIOClient other : io.getAllClients())
            if (other != c && Objects.equals(other.get("uid"), u.get("userId"))) {
                other.del("uid");
                if (!Objects.equals(other.get("ime"), ime)) other.sendEvent("duplicatedAccount", m("msg", "Signed in on another device."));
            }
        c.set("uid", u.get("userId"));
        if (ime != null) c.set("ime", ime);
        Object token = empty(q.get("deviceToken")) ? c.get("deviceToken") : q.get("deviceToken");
        if (token != null) u.put("deviceToken", s(token));
        Map<String, Object> info = new LinkedHashMap<>(u);
        info.keySet().removeAll(Arrays.asList("password", "cards", "devices", "deviceToken", "isActive"));
        info.put("fleetId", fleet.get("fleetId"));
        info.put("editedProfile", b(u.get("editedProfile")));
        Map<String, Object> di = copy(dispatchInfo);
        di.put("googleKey", m("key", encrypt(s(fleet.get("googleKey")), u.get("userId") + "68686868")));
        info.put("dispatcherInfo", di);
        return m("returnCode", 1, "currentRev", fleet.get("currentRev"), "info", info);
    }

    static String encrypt(String text, String key) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8), k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < t.length; i++) t[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(t);
    }

    private Object request(Map<String, Object> u, Map<String, Object> q, String iso) {
        Map<String, Object> req = map(q.get("request"));
        Map<String, Object> pickup = map(req.get("pickup"));
        String phone = s(map(map(q.get("psgInfo")).get("phone")).get("number"));
        if (!empty(req.get("promo"))) {
            Map<String, Object> p = promo(s(req.get("promo")));
            int code = p == null ? 2 : promoCheck(p, phone);
            if (code != 1) return m("code", false, "info", m("promo", String.valueOf(code)));
        }
        int pay = (int) d(req.get("paymentType"));
        Object token = map(map(q.get("mDispatcherInfo")).get("creditInfo")).get("localToken");
        boolean hasCard = cards(u).stream().anyMatch(card -> Objects.equals(map(card).get("localToken"), token));
        if (b(dispatchInfo.get("forceCreditCardMDispatcher")) && pay != 3 || pay == 3 && !hasCard) return m("code", false, "info", m("credit", false));
        double[] p = geo(pickup.get("geo"));
        if (p == null || !inside(list(zone.get("polygon")), p)) return m("code", false, "info", m("notBlackList", false));
        String time = s(req.get("pickUpTime"));
        boolean later = !empty(time) && !"Now".equals(time);
        long when = System.currentTimeMillis();
        if (later) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            // the phone's local time; without the pickup's zone, the server's own (the phone's, on loopback)
            f.setTimeZone(empty(pickup.get("timezone")) ? TimeZone.getDefault() : TimeZone.getTimeZone(s(pickup.get("timezone"))));
            try {
                when = f.parse(time).getTime();
            } catch (ParseException e) {
                return m("code", false, "info", m("pickUpTime", false, "minimumBookAhead", "0", "maximumBookAhead", "-1"));
            }
            long minutes = (when - System.currentTimeMillis()) / 60000, min = (long) d(fleet.get("minimumBookAhead")), days = (long) d(dispatchInfo.get("maximumBookAhead"));
            if (minutes < min) return m("code", false, "info", m("pickUpTime", false, "minimumBookAhead", String.valueOf(min), "maximumBookAhead", "-1"));
            if (days > 0 && minutes > days * 1440) return m("code", false, "info", m("pickUpTime", false, "minimumBookAhead", "-1", "maximumBookAhead", String.valueOf(days)));
        }
        if (!empty(req.get("promo"))) {
            promoUse.merge(s(req.get("promo")), 1, Integer::sum);
            promoUse.merge(req.get("promo") + "|" + digits(phone), 1, Integer::sum);
        }
        String bookId = String.valueOf(nextBookId++);
        pickup.put("bookId", bookId);
        Map<String, Object> bk = m("bookId", bookId, "status", later ? "pre" : "pending", "reservation", later, "fleetId", fleet.get("fleetId"),
                "bookFrom", "mDispatcher", "currencyISO", iso, "currencySymbol", map(fleet.get("currency")).get("symbol"),
                "dispatchType", q.get("dispatchType"), "queueId", q.get("queueId"), "psgInfo", q.get("psgInfo"), "request", req,
                "time", m("pickUpTime", iso(when)), "dispatcherId", u.get("userId"));
        bk.put("driverId", pickDriver(bk, q));
        bookings.put(bookId, bk);
        return m("code", true, "info", view(bk));
    }

    /** The driver a booking is offered to: the one assigned, the first free one in the queue, or the nearest free one. */
    private String pickDriver(Map<String, Object> bk, Map<String, Object> q) {
        List<Object> types = list(map(bk.get("request")).get("vehicleType"));
        int type = (int) d(q.get("dispatchType"));
        if (type == 1) {
            String id = s(map(q.get("drvInfo")).get("userId"));
            return drivers.containsKey(id) ? id : null;
        }
        if (type == 2)
            for (String id : queue.keySet()) if (types.contains(drivers.get(id).get("vehicleType")) && !busy(id)) return id;
        List<Object> near = nearDrivers(types, geo(map(map(bk.get("request")).get("pickup")).get("geo")));
        return type == 2 || near.isEmpty() ? null : s(map(near.get(0)).get("userId"));
    }

    private List<Object> nearDrivers(List<Object> types, double[] p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> driver : drivers.values())
            if (p != null && types.contains(driver.get("vehicleType")) && !busy(s(driver.get("userId"))) && distance(p, geo(driver.get("geo"))) < 10000)
                found.add(driver);
        found.sort(Comparator.comparingDouble(driver -> distance(p, geo(driver.get("geo")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> driver : found)
            out.add(m("userId", driver.get("userId"), "cur", driver.get("geo"), "prev", driver.containsKey("prev") ? driver.get("prev") : driver.get("geo")));
        return out;
    }

    private boolean busy(String driverId) {
        for (Map<String, Object> bk : bookings.values()) if (driverId.equals(bk.get("driverId")) && BUSY.contains(s(bk.get("status")))) return true;
        return false;
    }

    private Map<String, Object> fare(Map<String, Object> vt, double meters, long secs, boolean later, String promoCode, String phone) {
        Map<String, Object> f = map(vt.get("fare"));
        double km = meters / 1000, t1 = d(list(f.get("tiers")).get(0)), t2 = d(list(f.get("tiers")).get(1));
        double basic = d(f.get(later ? "startingReservation" : "startingNow")) + Math.min(km, t1) * d(f.get("feeFirstDistance"))
                + Math.max(0, Math.min(km, t2) - t1) * d(f.get("feeSecondDistance")) + Math.max(0, km - t2) * d(f.get("feeAfterSecondDistance"))
                + secs / 60.0 * d(f.get("feePerMinute"));
        double min = d(f.get(later ? "minReservation" : "minNow")), subtotal = Math.round(Math.max(basic, min)), promoAmount = 0;
        Map<String, Object> p = promo(promoCode);
        if (p != null && promoCheck(p, phone) == 1)
            promoAmount = Math.round("Percent".equals(p.get("type")) ? subtotal * d(p.get("value")) / 100 : Math.min(subtotal, d(p.get("value"))));
        return m("currencyISO", f.get("currencyISO"), "etaFare", subtotal - promoAmount, "basicFare", Math.round(basic), "minFare", min,
                "bookingFee", 0, "airportFee", 0, "meetDriverFee", 0, "techFee", 0, "otherFees", 0, "rushHourFee", 0,
                "promoAmount", promoAmount, "tax", 0, "tip", 0, "min", basic < min, "normalFare", basic >= min, "route", zone.get("zoneId"));
    }

    private double tripFare(Map<String, Object> bk) {
        Map<String, Object> req = map(bk.get("request"));
        Map<String, Object> estimate = map(map(req.get("estimate")).get("fare"));
        if (estimate.containsKey("etaFare")) return d(estimate.get("etaFare"));
        double[] from = geo(map(req.get("pickup")).get("geo")), to = geo(map(req.get("destination")).get("geo"));
        double meters = to == null ? 0 : distance(from, to);
        Map<String, Object> vt = vehicleType(s(req.get("vehicleTypeRequest")));
        return vt == null ? 0 : d(fare(vt, meters, seconds(meters), b(bk.get("reservation")), null, null).get("etaFare"));
    }

    private Map<String, Object> promo(String code) {
        for (Map<String, Object> p : promos) if (s(p.get("code")).equalsIgnoreCase(String.valueOf(code))) return p;
        return null;
    }

    private int promoCheck(Map<String, Object> p, String phone) {
        if (LocalDate.now().toString().compareTo(s(p.get("validTo"))) > 0) return 3;
        if (promoUse.getOrDefault(s(p.get("code")), 0) >= d(p.get("quantity"))) return 5;
        if (promoUse.getOrDefault(p.get("code") + "|" + digits(phone), 0) >= d(p.get("perUser"))) return 6;
        return 1;
    }

    private Object createCard(Map<String, Object> u, Map<String, Object> q) {
        boolean verified = q.containsKey("data3ds");
        if (verified) {
            Object[] pending = pending3ds.remove(s(q.get("data3ds")));
            if (pending == null || pending[0] != u) return m("returnCode", 437, "response", m());
            q = (Map<String, Object>) pending[1];
        }
        String number = String.valueOf(q.get("cardNumber")).replaceAll("\\D", ""), exp = String.valueOf(q.get("expiredDate"));
        if (!luhn(number)) return m("returnCode", 421, "response", m());
        if (!exp.matches("(0[1-9]|1[0-2])/\\d{4}") || YearMonth.of(Integer.parseInt(exp.substring(3)), Integer.parseInt(exp.substring(0, 2))).isBefore(YearMonth.now()))
            return m("returnCode", 422, "response", m());
        if (!String.valueOf(q.get("cvv")).matches("\\d{3,4}")) return m("returnCode", 432, "response", m());
        if (empty(q.get("cardHolder"))) return m("returnCode", 462, "response", m());
        if (!verified && number.startsWith("4000")) {
            String key = UUID.randomUUID().toString();
            pending3ds.put(key, new Object[]{u, q});
            return m("returnCode", 200, "response", m("3ds_url", "http://127.0.0.1:" + httpPort() + "/3ds?id=" + key));
        }
        String id = "c" + (++seq) + "-" + u.get("userId");
        Map<String, Object> card = m("_id", id, "cardMask", "XXXXXXXXXXXX" + number.substring(number.length() - 4),
                "cardType", number.startsWith("4") ? "visa" : number.matches("5[1-5].*") ? "mastercard" : number.matches("3[47].*") ? "american express" : number.matches("6.*") ? "discover" : "card",
                "cardHolder", q.get("cardHolder"), "localToken", "tok_" + id, "crossToken", "ctok_" + id, "gateway", q.get("gateway"),
                "expiredDate", exp, "postalCode", q.get("postalCode"), "type", 0, "isDefaultCard", cards(u).isEmpty());
        cards(u).add(card);
        return m("returnCode", 200, "response", card);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return number.length() >= 12 && sum % 10 == 0;
    }

    private Object history(String uid, Map<String, Object> q, boolean report) {
        TimeZone tz;
        long from, to;
        try {
            tz = TimeZone.getTimeZone(URLDecoder.decode(URLDecoder.decode(s(q.get("timezone")), "UTF-8"), "UTF-8"));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(tz);
            from = f.parse(s(q.get("startDate"))).getTime();
            to = f.parse(s(q.get("endDate"))).getTime();
        } catch (Exception e) {
            return m("returnCode", 500);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : receipts) {
            long t = time(s(r.get("completedTime")));
            if (uid.equals(r.get("userId")) && t >= from && t <= to && (!report || "completed".equals(r.get("transactionStatus"))
                    && (empty(q.get("currencyISO")) || Objects.equals(q.get("currencyISO"), r.get("currencyISO"))))) rows.add(r);
        }
        rows.sort(Comparator.comparingLong(r -> -time(s(r.get("completedTime")))));
        List<Object> out = new ArrayList<>();
        if (report) {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
            day.setTimeZone(tz);
            Map<String, double[]> days = new LinkedHashMap<>();
            for (Map<String, Object> r : rows) {
                double[] sum = days.computeIfAbsent(day.format(new Date(time(s(r.get("completedTime"))))), k -> new double[2]);
                sum[0]++;
                sum[1] += d(r.get("total"));
            }
            double rate = "percent".equals(dispatchInfo.get("commissionType")) ? d(dispatchInfo.get("value")) / 100 : 0;
            for (Map.Entry<String, double[]> e : days.entrySet())
                out.add(m("completedTime", e.getKey(), "totalBooking", (int) e.getValue()[0], "totalCommission", Math.round(e.getValue()[1] * rate), "total", fmt(e.getValue()[1])));
        } else out.addAll(rows);
        List<Object> page = page(out, (int) d(q.get("start")), q.containsKey("num") ? (int) d(q.get("num")) : 20);
        return m("returnCode", page.isEmpty() ? 405 : 200, "response", page);
    }

    private Map<String, Object> receipt(Map<String, Object> bk, String paidBy, double total, String status) {
        Object tz = map(map(bk.get("request")).get("pickup")).get("timezone");
        Map<String, Object> r = m("bookId", bk.get("bookId"), "userId", bk.get("dispatcherId"), "paidBy", paidBy, "completedTime", iso(System.currentTimeMillis()),
                "timeZoneDestination", tz != null ? tz : "UTC", "currencyISO", bk.get("currencyISO"), "transactionStatus", status, "total", total);
        receipts.add(r);
        return r;
    }

    private double cancelFee(Map<String, Object> bk) {
        return Arrays.asList("booked", "arrived", "confirmed").contains(s(bk.get("status"))) ? d(fleet.get("cancelFee")) : 0;
    }

    private Map<String, Object> driverInfo(Map<String, Object> driver) {
        Map<String, Object> info = new LinkedHashMap<>(driver);
        info.remove("geo");
        info.remove("prev");
        info.put("fleetId", fleet.get("fleetId"));
        return info;
    }

    private static Map<String, Object> view(Map<String, Object> bk) {
        Map<String, Object> v = copy(bk);
        v.keySet().removeAll(Arrays.asList("dispatcherId", "driverId", "messages"));
        v.values().removeIf(Objects::isNull);
        return v;
    }

    // ---- lookups ----

    private boolean fleetOk(Map<String, Object> q) {
        return Objects.equals(fleet.get("fleetId"), q.get("fleetId"));
    }

    private Map<String, Object> user(Object userId) {
        for (Map<String, Object> u : users) if (u.get("userId").equals(userId)) return u;
        return null;
    }

    private Map<String, Object> userByPhone(Object phone) {
        String number = digits(s(map(phone).get("number")));
        for (Map<String, Object> u : users) if (!number.isEmpty() && number.equals(digits(s(map(u.get("phone")).get("number"))))) return u;
        return null;
    }

    private Map<String, Object> own(String uid, Object bookId) {
        Map<String, Object> bk = bookings.get(s(bookId));
        return bk != null && uid.equals(bk.get("dispatcherId")) ? bk : null;
    }

    Map<String, Object> vehicleType(String name) {
        for (Map<String, Object> vt : vehicleTypes) if (vt.get("ty").equals(name)) return vt;
        return null;
    }

    private Object queueId() {
        return map(dispatchInfo.get("queuingArea")).get("queuingAreaId");
    }

    private static List<Object> cards(Map<String, Object> u) {
        return list(u.computeIfAbsent("cards", k -> new ArrayList<>()));
    }

    private static List<Object> messages(Map<String, Object> bk) {
        return list(bk.computeIfAbsent("messages", k -> new ArrayList<>()));
    }

    private static Set<String> subs(SocketIOClient c) {
        if (!c.has("subs")) c.set("subs", ConcurrentHashMap.newKeySet());
        return c.get("subs");
    }

    // ---- geometry and JSON helpers ----

    long seconds(double meters) {
        return Math.round(meters / (d(fleet.get("speedKmh")) / 3.6));
    }

    /** Metres between two [lng, lat] points. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Whether the [lng, lat] point lies in the polygon of [lng, lat] points. */
    static boolean inside(List<Object> polygon, double[] p) {
        boolean in = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double[] a = geo(polygon.get(i)), b = geo(polygon.get(j));
            if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
        }
        return in;
    }

    /** A [lng, lat] array (JSON list) as doubles, or null. */
    static double[] geo(Object o) {
        List<Object> l = list(o);
        return l.size() < 2 ? null : new double[]{d(l.get(0)), d(l.get(1))};
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static long time(String iso) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return f.parse(iso).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** True when dotted version a is older than b. */
    static boolean older(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, v = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (u != v) return u < v;
        }
        return false;
    }

    private static List<Object> page(List<Object> all, int skip, int limit) {
        return new ArrayList<>(all.subList(Math.min(Math.max(skip, 0), all.size()), Math.min(Math.max(skip, 0) + Math.max(limit, 0), all.size())));
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static Map<String, Object> copy(Object o) {
        return JSON.convertValue(o, LinkedHashMap.class);
    }

    static String json(Object o) {
        try {
            return JSON.writeValueAsString(o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String s(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    static double d(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : empty(o) ? 0 : Double.parseDouble(s(o));
    }

    static boolean b(Object o) {
        return Boolean.TRUE.equals(o) || "true".equals(o);
    }

    static boolean empty(Object o) {
        return o == null || s(o).isEmpty();
    }
}
