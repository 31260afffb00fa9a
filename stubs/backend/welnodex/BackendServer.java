/*
 * STAND-IN, NOT THE REAL SERVICE. A small in-memory stand-in for the app's backend, written from the
 * requests the app makes and the keys it reads back. It also stands in for
 *  - the SMS gateway: a verify code it "sends" is printed on stdout as "SMS to <phone>: <code>";
 *  - the bank gateway: GET /gateway?payment=<id> shows the payment as unpaid; only markPaid(..),
 *    a test's own call, marks it paid;
 *  - the map service: reverse geocoding (.../v5/reverse) and place search (.../v1/search) answer
 *    from the gazetteer stubs/backend/places.txt. Discount codes come from stubs/backend/discounts.txt.
 * Calls are routed by the last path segment; parameters come from the query and the form body.
 * The app's replies are JSON with "Error" "true"/"false" and "ErrorMessage", always HTTP 200.
 * The drivers' side (not in the app): POST /control/driver with deliveryId, state
 * (ACCEPTED|TAKEN|DELIVERED), driverName, driverPhone.
 * Run from the repo root: java stubs/backend/welnodex/BackendServer.java [port=8080] [version=1.0] [dataDir]
 * Non-ASCII text is written as unicode escapes: Java 17 reads a launched source in the locale's charset.
 */
package welnodex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;

public class BackendServer {
    static final ZoneId ZONE = ZoneId.of("Asia/Tehran");
    static final int CODE_LENGTH = 4;            // PinView's default item count
    static final int CODE_TRIES = 3;
    static final int BASE_FARE = 15000, PER_KM = 4000, ROUND_TO = 1000;   // toman
    static final double NEAR_KM = 3.0;           // reverse geocoding: farther than this from every place is unknown
    // Plan labels exactly as HomeFragment shows them, by today's deliveries: 5-9, 10-14, 15 or more.
    static final String[] PLANS = {"\u067e\u0644\u0646 \u062a\u062e\u0641\u06cc\u0641 \u0628\u0631\u0646\u0632\u06cc",
            "\u067e\u0644\u0646 \u062a\u062e\u0641\u06cc\u0641 \u0646\u0642\u0631\u0647 \u0627\u06cc",
            "\u067e\u0644\u0646 \u062a\u062e\u0641\u06cc\u0641 \u0637\u0644\u0627\u06cc\u06cc"};
    static final int[] PLAN_PERCENT = {5, 10, 15};
    // The text DeliveryAdapter compares: "this trip can no longer be cancelled!"
    static final String NOT_CANCELABLE = "\u0627\u06cc\u0646 \u0633\u0641\u0631 \u062f\u06cc\u06af\u0631 \u0642\u0627\u0628\u0644 \u06a9\u0646\u0633\u0644 \u06a9\u0631\u062f\u0646 \u0646\u06cc\u0633\u062a!";
    static final String BAD_PHONE = "\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"; // invalid mobile number
    static final String WRONG_CODE = "\u06a9\u062f \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a"; // wrong code
    static final String CODE_EXPIRED = "\u06a9\u062f \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0645\u0646\u0642\u0636\u06cc \u0634\u062f\u0647 \u0627\u0633\u062a\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u06a9\u0646\u06cc\u062f"; // code expired, ask again
    static final String NO_USER = "\u06a9\u0627\u0631\u0628\u0631 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f"; // user not found, log in again
    static final String NO_NAME = "\u0646\u0627\u0645 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f"; // enter your name
    static final String FEW_STOPS = "\u062d\u062f\u0627\u0642\u0644 \u06cc\u06a9 \u0645\u0628\u062f\u0623 \u0648 \u06cc\u06a9 \u0645\u0642\u0635\u062f \u0644\u0627\u0632\u0645 \u0627\u0633\u062a"; // an origin and a destination are needed
    static final String BAD_POINT = "\u0645\u062e\u062a\u0635\u0627\u062a \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"; // invalid coordinates
    static final String BAD_DISCOUNT = "\u06a9\u062f \u062a\u062e\u0641\u06cc\u0641 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"; // invalid discount code
    static final String USED_DISCOUNT = "\u0627\u06cc\u0646 \u06a9\u062f \u062a\u062e\u0641\u06cc\u0641 \u0642\u0628\u0644\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a"; // code already used
    static final String BAD_PAYMENT_TYPE = "\u0634\u06cc\u0648\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"; // invalid payment type
    static final String NO_DELIVERY = "\u0633\u0641\u0631 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f"; // delivery not found
    static final String NOT_DELIVERED = "\u0641\u0642\u0637 \u0633\u0641\u0631 \u062a\u062d\u0648\u06cc\u0644 \u062f\u0627\u062f\u0647 \u0634\u062f\u0647 \u0642\u0627\u0628\u0644 \u0627\u0645\u062a\u06cc\u0627\u0632\u062f\u0647\u06cc \u0627\u0633\u062a"; // only a delivered trip can be rated
    static final String RATED = "\u0627\u06cc\u0646 \u0633\u0641\u0631 \u0642\u0628\u0644\u0627 \u0627\u0645\u062a\u06cc\u0627\u0632 \u06af\u0631\u0641\u062a\u0647 \u0627\u0633\u062a"; // already rated
    static final String BAD_RATE = "\u0627\u0645\u062a\u06cc\u0627\u0632 \u0628\u0627\u06cc\u062f \u0628\u06cc\u0646 \u06f1 \u062a\u0627 \u06f5 \u0628\u0627\u0634\u062f"; // rate must be 1..5
    static final String BAD_AMOUNT = "\u0645\u0628\u0644\u063a \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a"; // invalid amount
    static final String TOP_UP = "\u0627\u0641\u0632\u0627\u06cc\u0634 \u0627\u0639\u062a\u0628\u0627\u0631"; // credit top-up
    static final String TRIP_PAYMENT = "\u067e\u0631\u062f\u0627\u062e\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0633\u0641\u0631 "; // online payment of trip <id>
    static final String TRIP_COST = "\u0647\u0632\u06cc\u0646\u0647 \u0633\u0641\u0631 "; // cost of trip <id>
    static final String TRIP_REFUND = "\u0628\u0627\u0632\u06af\u0634\u062a \u0647\u0632\u06cc\u0646\u0647 \u0633\u0641\u0631 "; // refund of trip <id>
    static final String UNPAID_TEXT = "\u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a"; // not paid
    static final String PAID_TEXT = "\u067e\u0631\u062f\u0627\u062e\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a"; // paid
    static final String RETURN_TEXT = "\u0628\u0627\u0632\u06af\u0634\u062a \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647"; // back to the app
    static final String TOMAN = "\u062a\u0648\u0645\u0627\u0646";
    static final List<String> FLOW = List.of("REGISTERED", "ACCEPTED", "TAKEN", "DELIVERED");

    /** A customer. Read by tests through user(phone); the server is the only writer. */
    public static class User {
        public final String phone, securityKey;
        public String name = "null", presenterPhone = "null";
        public int credit;
        public final List<Delivery> deliveries = new ArrayList<>();
        public final List<Bill> bills = new ArrayList<>();
        final Set<String> usedCodes = new HashSet<>();
        User(String phone, String securityKey) { this.phone = phone; this.securityKey = securityKey; }
    }

    public static class Stop {
        public String name, phone, address, description, state = "WAITING";
        public double latitude, longitude;
    }

    public static class Delivery {
        public final int id;
        public final User user;
        public final ZonedDateTime created = ZonedDateTime.now(ZONE);
        public final List<Stop> stops;
        public final String paymentType, discountCode;
        public final int price, discount;
        public String state = "UNPAID", driverName = "null", driverPhone = "null", rate = "null", paymentId;
        public int charged;                       // taken from the user's credit, refunded on cancel
        Delivery(int id, User user, List<Stop> stops, String paymentType, String discountCode, int price, int discount) {
            this.id = id; this.user = user; this.stops = stops; this.paymentType = paymentType;
            this.discountCode = discountCode; this.price = price; this.discount = discount;
        }
    }

    public static class Bill {
        public final String title, createDate;
        public final int price, remindCredit;
        Bill(String title, int price, int remindCredit) {
            this.title = title; this.price = price; this.remindCredit = remindCredit; this.createDate = date(ZonedDateTime.now(ZONE));
        }
    }

    static class Payment {
        final String id; final User user; final int amount; final Delivery delivery; boolean paid;
        Payment(String id, User user, int amount, Delivery delivery) { this.id = id; this.user = user; this.amount = amount; this.delivery = delivery; }
    }

    static class Code { final String code; int tries;
        Code(String code) { this.code = code; } }

    static class Place { String title, address, neighbourhood; double lat, lng; }

    /** An error reply the app shows (HTTP 200, "Error":"true"). */
    static class Fail extends RuntimeException {
        final String retry;
        Fail(String message) { this(message, null); }
        Fail(String message, String retry) { super(message); this.retry = retry; }
    }

    record Reply(int status, String type, String body) {}

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>(), byKey = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, Delivery> deliveries = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<String, Integer> discounts = new HashMap<>();
    private final List<Place> places = new ArrayList<>();
    private int nextDelivery = 1, nextPayment = 1;
    private volatile String version = "1.0";

    private BackendServer(int port, Path dataDir) throws IOException {
        for (String[] f : rows(dataDir.resolve("discounts.txt"), 2))
            discounts.put(f[0].toUpperCase(Locale.ROOT), Integer.parseInt(f[1]));
        for (String[] f : rows(dataDir.resolve("places.txt"), 5)) {
            Place p = new Place();
            p.title = f[0]; p.address = f[1]; p.neighbourhood = f[2];
            p.lat = Double.parseDouble(f[3]); p.lng = Double.parseDouble(f[4]);
            places.add(p);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- public API for README and tests ----

    /** Starts on the port (0 = any free one) with the data files in stubs/backend (relative to the working dir). */
    public static BackendServer start(int port) throws IOException { return start(port, Paths.get("stubs", "backend")); }

    public static BackendServer start(int port, Path dataDir) throws IOException { return new BackendServer(port, dataDir); }

    public String url() {
        String host = http.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
    }

    public void stop() { http.stop(0); }

    /** The version the `version` call serves (the app's R.string.version is "1.0"). */
    public void setVersion(String version) { this.version = version; }

    /** The verify code last "sent" by SMS to the phone, or null. */
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    /** The user with this phone, or null. */
    public synchronized User user(String phone) { return users.get(phone); }

    /** The delivery with this id, or null. */
    public synchronized Delivery delivery(int id) { return deliveries.get(id); }

    /** Bank gateway: marks the payment (id "p<n>", or a delivery id for its payment) paid. False if there is none open. */
    public synchronized boolean markPaid(String deliveryIdOrPaymentId) {
        Payment pay = payments.get(deliveryIdOrPaymentId);
        if (pay == null && deliveryIdOrPaymentId.matches("\\d+")) {
            Delivery d = deliveries.get(Integer.parseInt(deliveryIdOrPaymentId));
            if (d != null && d.paymentId != null) pay = payments.get(d.paymentId);
        }
        if (pay == null || pay.paid) return false;
        pay.paid = true;
        Delivery d = pay.delivery;
        if (d == null) {
            credit(pay.user, pay.amount, TOP_UP);
        } else {
            credit(pay.user, pay.amount, TRIP_PAYMENT + d.id);
            charge(d);
        }
        return true;
    }

    /** The drivers' side: moves a delivery forward to ACCEPTED, TAKEN or DELIVERED. */
    public synchronized Delivery moveDelivery(int id, String state, String driverName, String driverPhone) {
        Delivery d = deliveries.get(id);
        if (d == null) throw new IllegalArgumentException("no delivery " + id);
        int from = FLOW.indexOf(d.state), to = FLOW.indexOf(state);
        if (from < 0 || to <= from) throw new IllegalArgumentException("cannot move delivery " + id + " from " + d.state + " to " + state);
        if (driverName != null && !driverName.isBlank()) d.driverName = driverName;
        if (driverPhone != null && !driverPhone.isBlank()) d.driverPhone = driverPhone;
        if (d.driverName.equals("null") || d.driverPhone.equals("null")) throw new IllegalArgumentException("driverName and driverPhone are needed");
        d.state = state;
        for (int i = 0; i < d.stops.size(); i++)   // the origin is done once the parcel is taken, every stop once delivered
            if (state.equals("DELIVERED") || (i == 0 && state.equals("TAKEN"))) d.stops.get(i).state = "DELIVERED";
        return d;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            String route = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = params(ex);
            synchronized (this) {
                try {
                    reply = route(route, p);
                } catch (Fail f) {
                    Map<String, Object> m = obj("Error", "true", "ErrorMessage", f.getMessage());
                    if (f.retry != null) m.put("retry", f.retry);
                    reply = json(200, m);
                }
            }
        } catch (RuntimeException e) {
            reply = json(500, obj("Error", "true", "ErrorMessage", String.valueOf(e)));
        }
        byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Reply route(String route, Map<String, String> p) {
        switch (route) {
            case "version":
                return ok("lastVersion", version, "link", url() + "/download");
            case "download":
                return html("<h1>Welnodex " + esc(version) + "</h1><p>Stand-in download page: no package here.</p>");
            case "send-verify-code": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("09\\d{9}")) throw new Fail(BAD_PHONE);
                Code pending = codes.get(phone);  // a pending code is sent again, not replaced
                String code = pending != null ? pending.code
                        : String.format("%0" + CODE_LENGTH + "d", random.nextInt((int) Math.pow(10, CODE_LENGTH)));
                if (pending == null) codes.put(phone, new Code(code));
                lastCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok();
            }
            case "check-verify-code": {
                String phone = p.getOrDefault("phone", "");
                Code c = codes.get(phone);
                if (c == null) throw new Fail(CODE_EXPIRED, "true");
                if (!c.code.equals(p.get("verifyCode"))) {
                    if (++c.tries < CODE_TRIES) throw new Fail(WRONG_CODE, "false");
                    codes.remove(phone);
                    throw new Fail(WRONG_CODE, "true");  // too many tries: back to the phone step for a new code
                }
                codes.remove(phone);
                User u = users.get(phone);
                if (u == null) {
                    u = new User(phone, token());
                    users.put(phone, u);
                    byKey.put(u.securityKey, u);
                }
                return ok("retry", "false", "name", u.name, "securityKey", u.securityKey);
            }
            case "register": {
                User u = auth(p);
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty() || name.equals("null")) throw new Fail(NO_NAME);
                u.name = name;
                u.presenterPhone = p.getOrDefault("presenterPhone", "null");
                return ok();
            }
            case "get-info": {
                User u = auth(p);
                return ok("todayDeliveries", String.valueOf(today(u)),
                        "boxUser", obj("credit", String.valueOf(u.credit)));
            }
            case "route-pricing": {
                User u = auth(p);
                int price = price(stops(p, false));
                int plan = plan(u);
                int discount = planDiscount(plan, price);
                return ok("price", price, "discount", discount, "discountName", plan < 0 ? "" : PLANS[plan],
                        "credit", u.credit, "hasCredit", String.valueOf(u.credit >= price - discount));
            }
            case "check-discount":
                return ok("amount", discountAmount(auth(p), p.getOrDefault("discountCode", "")));
            case "add-delivery":
                return addDelivery(auth(p), p);
            case "get-delivery-state":
                return ok("state", own(auth(p), p).state);
            case "get-deliveries": {
                User u = auth(p);
                List<Object> list = new ArrayList<>();
                for (Delivery d : page(u.deliveries, p)) list.add(deliveryJson(d));
                return ok("deliveries", list);
            }
            case "cancel-delivery": {
                Delivery d = own(auth(p), p);
                if (!d.state.equals("REGISTERED")) throw new Fail(NOT_CANCELABLE);
                d.state = "CANCELED";
                if (d.charged > 0) credit(d.user, d.charged, TRIP_REFUND + d.id);
                d.charged = 0;
                return ok();
            }
            case "rating": {
                Delivery d = own(auth(p), p);
                if (!d.state.equals("DELIVERED")) throw new Fail(NOT_DELIVERED);
                if (!d.rate.equals("null")) throw new Fail(RATED);
                String rate = p.getOrDefault("rate", "");
                if (!rate.matches("[1-5]")) throw new Fail(BAD_RATE);
                d.rate = rate;
                return ok();
            }
            case "get-bills": {
                List<Object> list = new ArrayList<>();
                for (Bill b : page(auth(p).bills, p))
                    list.add(obj("title", b.title, "createDate", b.createDate, "price", String.valueOf(b.price),
                            "remindCredit", String.valueOf(b.remindCredit)));
                return ok("bills", list);
            }
            case "pay": {
                User u = auth(p);
                String amount = digits(p.getOrDefault("amount", "").trim());
                if (!amount.matches("[1-9]\\d{0,8}")) throw new Fail(BAD_AMOUNT);
                return ok("gateUrl", gate(new Payment("p" + nextPayment++, u, Integer.parseInt(amount), null)));
            }
            case "gateway":
                return gatewayPage(payments.get(p.getOrDefault("payment", "")));
            case "reverse":
                return reverse(p);
            case "search":
                return search(p);
            case "driver":
                try {
                    moveDelivery(Integer.parseInt(p.getOrDefault("deliveryId", "")), p.getOrDefault("state", ""),
                            p.get("driverName"), p.get("driverPhone"));
                    return ok();
                } catch (IllegalArgumentException e) {   // NumberFormatException included
                    return json(400, obj("Error", "true", "ErrorMessage", e.getMessage()));
                }
            default:
                return json(404, obj("Error", "true", "ErrorMessage", "unknown call: " + route));
        }
    }

    private Reply addDelivery(User u, Map<String, String> p) {
        String type = p.getOrDefault("paymentType", "");
        if (!type.equals("online") && !type.equals("cash")) throw new Fail(BAD_PAYMENT_TYPE);
        List<Stop> stops = stops(p, true);
        int price = price(stops);
        String code = p.getOrDefault("discountCode", "").trim();
        // A code's amount replaces the plan discount, as PaymentFragment shows it.
        int discount = Math.min(price, code.isEmpty() ? planDiscount(plan(u), price) : discountAmount(u, code));
        Delivery d = new Delivery(nextDelivery++, u, stops, type, code, price, discount);
        deliveries.put(d.id, d);
        u.deliveries.add(d);
        String gateUrl = "null";
        if (type.equals("online") && price - discount > u.credit) {
            gateUrl = gate(new Payment("p" + nextPayment++, u, price - discount - u.credit, d));
        } else if (type.equals("online")) {
            charge(d);
        } else {
            register(d);
        }
        return ok("gateUrl", gateUrl, "deliveryId", d.id);
    }

    private String gate(Payment pay) {
        payments.put(pay.id, pay);
        if (pay.delivery != null) pay.delivery.paymentId = pay.id;
        return url() + "/gateway?payment=" + pay.id;
    }

    /** Takes an online delivery's cost from the credit and registers it. */
    private void charge(Delivery d) {
        d.charged = d.price - d.discount;
        if (d.charged > 0) credit(d.user, -d.charged, TRIP_COST + d.id);
        register(d);
    }

    private void register(Delivery d) {
        d.state = "REGISTERED";
        if (!d.discountCode.isEmpty()) d.user.usedCodes.add(d.discountCode.toUpperCase(Locale.ROOT));
    }

    private void credit(User u, int amount, String title) {
        u.credit += amount;
        u.bills.add(new Bill(title, amount, u.credit));
    }

    private int discountAmount(User u, String code) {
        Integer amount = discounts.get(code.trim().toUpperCase(Locale.ROOT));
        if (amount == null) throw new Fail(BAD_DISCOUNT);
        if (u.usedCodes.contains(code.trim().toUpperCase(Locale.ROOT))) throw new Fail(USED_DISCOUNT);
        return amount;
    }

    /** Deliveries registered today (Tehran time), unpaid and cancelled ones left out. */
    private static int today(User u) {
        LocalDate now = LocalDate.now(ZONE);
        return (int) u.deliveries.stream()
                .filter(d -> d.created.toLocalDate().equals(now) && !d.state.equals("UNPAID") && !d.state.equals("CANCELED")).count();
    }

    /** Index into PLANS for the user's deliveries today, -1 below five (HomeFragment's thresholds). */
    private static int plan(User u) {
        int n = today(u);
        return n < 5 ? -1 : n < 10 ? 0 : n < 15 ? 1 : 2;
    }

    private static int planDiscount(int plan, int price) {
        return plan < 0 ? 0 : price * PLAN_PERCENT[plan] / 100 / 100 * 100;
    }

    /** Stops 0..3 from x<i> (longitude) / y<i> (latitude); an absent or zero pair is no stop. */
    private static List<Stop> stops(Map<String, String> p, boolean details) {
        List<Stop> stops = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String x = p.get("x" + i), y = p.get("y" + i);
            if (x == null || y == null || x.isBlank() || y.isBlank()) continue;
            Stop s = new Stop();
            try {
                s.longitude = Double.parseDouble(x);
                s.latitude = Double.parseDouble(y);
            } catch (NumberFormatException e) {
                throw new Fail(BAD_POINT);
            }
            if (s.longitude == 0 && s.latitude == 0) continue;
            if (Math.abs(s.latitude) > 90 || Math.abs(s.longitude) > 180) throw new Fail(BAD_POINT);
            if (details) {
                s.name = p.getOrDefault("name" + i, "");
                s.phone = p.getOrDefault("phone" + i, "");
                s.address = p.getOrDefault("address" + i, "");
                s.description = p.getOrDefault("description" + i, "");
            }
            stops.add(s);
        }
        if (stops.size() < 2) throw new Fail(FEW_STOPS);
        return stops;
    }

    /** Base fare plus a rate per great-circle km along the stops in order, rounded up. */
    private static int price(List<Stop> stops) {
        double km = 0;
        for (int i = 1; i < stops.size(); i++)
            km += km(stops.get(i - 1).latitude, stops.get(i - 1).longitude, stops.get(i).latitude, stops.get(i).longitude);
        return (int) Math.ceil((BASE_FARE + PER_KM * km) / ROUND_TO) * ROUND_TO;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private User auth(Map<String, String> p) {
        User u = byKey.get(p.getOrDefault("securityKey", ""));
        if (u == null) throw new Fail(NO_USER);
        return u;
    }

    private Delivery own(User u, Map<String, String> p) {
        Delivery d = null;
        try { d = deliveries.get(Integer.parseInt(p.getOrDefault("deliveryId", ""))); } catch (NumberFormatException ignored) { }
        if (d == null || d.user != u) throw new Fail(NO_DELIVERY);
        return d;
    }

    /** Newest first; page counts from 1, an empty list past the end. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page, size;
        try {
            page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            size = Math.max(1, Integer.parseInt(p.getOrDefault("pageCount", "15")));
        } catch (NumberFormatException e) {
            page = 1; size = 15;
        }
        List<T> newest = new ArrayList<>(all);
        Collections.reverse(newest);
        long from = (long) (page - 1) * size;
        return from >= newest.size() ? List.of() : newest.subList((int) from, (int) Math.min(newest.size(), from + size));
    }

    private static Map<String, Object> deliveryJson(Delivery d) {
        List<Object> destinations = new ArrayList<>();
        for (Stop s : d.stops.subList(1, d.stops.size())) destinations.add(stopJson(s));
        return obj("id", d.id, "createDate", date(d.created), "driverName", d.driverName, "driverPhone", d.driverPhone,
                "state", d.state, "price", d.price, "discount", d.discount, "rate", d.rate, "paymentType", d.paymentType,
                "source", stopJson(d.stops.get(0)), "destinations", destinations);
    }

    private static Map<String, Object> stopJson(Stop s) {
        return obj("address", s.address, "name", s.name, "phone", s.phone, "description", s.description, "state", s.state,
                "latitude", String.valueOf(s.latitude), "longitude", String.valueOf(s.longitude));
    }

    private Reply gatewayPage(Payment pay) {
        if (pay == null) return new Reply(404, "text/html; charset=utf-8", "<html><body><p>Unknown payment.</p></body></html>");
        String back = pay.delivery == null ? "" : "<p><a href=\"welnodex://payment?deliveryId=" + pay.delivery.id + "\">" + RETURN_TEXT + "</a></p>";
        return html("<h1>Bank gateway stand-in</h1><p>Payment " + pay.id + ": " + pay.amount + " " + TOMAN + "</p>"
                + "<p id=\"state\">" + (pay.paid ? "PAID - " + PAID_TEXT : "UNPAID - " + UNPAID_TEXT) + "</p>" + back);
    }

    /** Reverse geocoding: the nearest gazetteer place within NEAR_KM, else "null" fields. */
    private Reply reverse(Map<String, String> p) {
        double lat, lng;
        try {
            lat = Double.parseDouble(p.getOrDefault("lat", ""));
            lng = Double.parseDouble(p.getOrDefault("lng", ""));
        } catch (NumberFormatException e) {
            return json(400, obj("message", "lat and lng are needed"));
        }
        Place near = null;
        for (Place pl : places)
            if (km(lat, lng, pl.lat, pl.lng) <= NEAR_KM && (near == null || km(lat, lng, pl.lat, pl.lng) < km(lat, lng, near.lat, near.lng))) near = pl;
        // No charset on purpose: Volley then decodes as ISO-8859-1 and AddressResponseListener re-decodes that as UTF-8.
        return new Reply(200, "application/json", json(obj(
                "neighbourhood", near == null ? "null" : near.neighbourhood,
                "formatted_address", near == null ? "null" : near.address)));
    }

    /** Place search: title, address or neighbourhood containing the term, nearest to lat/lng first. */
    private Reply search(Map<String, String> p) {
        String term = norm(p.getOrDefault("term", ""));
        List<Place> found = new ArrayList<>();
        for (Place pl : places)
            if (!term.isBlank() && (norm(pl.title).contains(term) || norm(pl.address).contains(term) || norm(pl.neighbourhood).contains(term)))
                found.add(pl);
        try {
            double lat = Double.parseDouble(p.getOrDefault("lat", "")), lng = Double.parseDouble(p.getOrDefault("lng", ""));
            found.sort(Comparator.comparingDouble(pl -> km(lat, lng, pl.lat, pl.lng)));
        } catch (NumberFormatException ignored) { }   // no centre: gazetteer order
        List<Object> items = new ArrayList<>();
        for (Place pl : found)
            items.add(obj("title", pl.title, "address", pl.address, "location", obj("x", pl.lng, "y", pl.lat)));
        return json(200, obj("items", items));
    }

    // ---- small helpers ----

    private static Reply ok(Object... kv) {
        Map<String, Object> m = obj("Error", "false", "ErrorMessage", "");
        m.putAll(obj(kv));
        return json(200, m);
    }

    private static Reply json(int status, Map<String, Object> m) { return new Reply(status, "application/json; charset=utf-8", json(m)); }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Welnodex stand-in</title></head><body dir=\"rtl\">" + body + "</body></html>");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** JSON text of a Map, Collection, Number, Boolean, null or (anything else, as) string. */
    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(quote(String.valueOf(k)) + ":" + json(x)));
            return j.toString();
        }
        if (v instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object x : c) j.add(json(x));
            return j.toString();
        }
        return quote(v.toString());
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** Persian (U+06F0..) and Arabic-Indic (U+0660..) digits to ASCII. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            b.append(c >= '\u06f0' && c <= '\u06f9' ? (char) (c - 0x06f0 + '0') : c >= '\u0660' && c <= '\u0669' ? (char) (c - 0x0660 + '0') : c);
        return b.toString();
    }

    /** For matching: lower case, Arabic yeh/kaf as Persian, zero-width non-joiner as space. */
    static String norm(String s) {
        return digits(s).toLowerCase(Locale.ROOT).replace('\u064a', '\u06cc').replace('\u0643', '\u06a9').replace('\u200c', ' ').trim();
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** "yyyy/MM/dd HH:mm" in the Persian (Jalali) calendar; the app shows the space as " | ". */
    static String date(ZonedDateTime t) {
        int gy = t.getYear(), gm = t.getMonthValue(), gd = t.getDayOfMonth();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365; }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%04d/%02d/%02d %02d:%02d", jy, jm, jd, t.getHour(), t.getMinute());
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Non-blank, non-# lines of a UTF-8 file split on '|' into exactly n trimmed fields. */
    private static List<String[]> rows(Path file, int n) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length != n) throw new IOException(file + ": expected " + n + " fields: " + line);
            for (int i = 0; i < n; i++) f[i] = f[i].trim();
            rows.add(f);
        }
        return rows;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port, args.length > 2 ? Paths.get(args[2]) : Paths.get("stubs", "backend"));
        if (args.length > 1) s.setVersion(args[1]);
        System.out.println("Backend stand-in (with SMS and bank gateway stand-ins) at " + s.url() + ", serving version " + s.version);
    }
}
