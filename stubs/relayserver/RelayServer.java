// Stand-in for the relay server (the real one can't be reached from here) and for the relay centre behind it:
// serves every endpoint the app calls on 127.0.0.1 (JDK's com.sun.net.httpserver), keeping users, registration,
// preferences, sessions and calls in memory; every answer is computed from the request and that state.
// The relay centre's side is the public Java API below (answer, say, heard, hangUp, startIncomingCall, mails,
// seedUser, ...) and the same under HTTP paths /centre/<name>?<params>.
// Run alone: java -cp target/classes:<gson jar> relayserver.RelayServer [port]
package relayserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class RelayServer {

    /** A registered user as the server keeps it. Fields are public so a test can shape a seeded user. */
    public static final class User {
        public String userid, password, email, firstName, middleInitial = "", lastName;
        public String addressLine1, addressLine2, city, stateAbbrev, zip, zip4, optInSelection, phoneNumber;
        public int securityQuestion;
        public String securityAnswer;
        public boolean emailVerified, identityVerified;
        public String emailCode;
        public long emailCodeAt;
        public String tddNumber;
        public boolean deafBlind, useHumanWare;
        public String displayPrefs;
        public boolean loggedIn;
        public String notificationID, version, devicePhoneNumber;
    }

    /** A relay call; outgoing: connecting, connected, inCall, ended; incoming: ringing, inCall, ended. */
    public static final class Call {
        public final String ucid, userid, otherParty;
        public final boolean incoming;
        public String state, service, language, lat, lon, yourName, callbackNumber, endedBy;
        /** A status code the next exchange answers with instead of 200 (0: none); cleared once answered. */
        public volatile int failNextExchange;
        /** How many exchange requests the call has had. */
        public volatile int exchanges;
        final StringBuilder pending = new StringBuilder();
        final List<String> heard = new ArrayList<>();

        Call(String ucid, String userid, String otherParty, boolean incoming, String state) {
            this.ucid = ucid;
            this.userid = userid;
            this.otherParty = otherParty;
            this.incoming = incoming;
            this.state = state;
        }
    }

    /** An e-mail the server would have sent: kind "verifyCode" (code set) or "userIdRecovery". */
    public static final class Mail {
        public final String to, userid, kind, code, body;

        Mail(String to, String userid, String kind, String code, String body) {
            this.to = to;
            this.userid = userid;
            this.kind = kind;
            this.code = code;
            this.body = body;
        }
    }

    /** A status code and the "response" object of the JSON envelope. */
    private static final class Answer {
        final int code;
        final String description;
        final JsonObject response = new JsonObject();

        Answer(int code, String description) {
            this.code = code;
            this.description = description;
        }

        Answer put(String key, Object value) {
            response.add(key, GSON.toJsonTree(value));
            return this;
        }
    }

    private static final Gson GSON = new Gson();
    private static final long EMAIL_CODE_TTL_MILLIS = 24 * 60 * 60 * 1000L;
    private static final String[] STATES = ("AL Alabama,AK Alaska,AZ Arizona,AR Arkansas,CA California,CO Colorado,"
            + "CT Connecticut,DE Delaware,DC District of Columbia,FL Florida,GA Georgia,HI Hawaii,ID Idaho,"
            + "IL Illinois,IN Indiana,IA Iowa,KS Kansas,KY Kentucky,LA Louisiana,ME Maine,MD Maryland,"
            + "MA Massachusetts,MI Michigan,MN Minnesota,MS Mississippi,MO Missouri,MT Montana,NE Nebraska,"
            + "NV Nevada,NH New Hampshire,NJ New Jersey,NM New Mexico,NY New York,NC North Carolina,"
            + "ND North Dakota,OH Ohio,OK Oklahoma,OR Oregon,PA Pennsylvania,RI Rhode Island,SC South Carolina,"
            + "SD South Dakota,TN Tennessee,TX Texas,UT Utah,VT Vermont,VA Virginia,WA Washington,"
            + "WV West Virginia,WI Wisconsin,WY Wyoming").split(",");
    private static final String[] QUESTIONS = {"What was the name of your first pet?",
            "In what city were you born?", "What is your mother's maiden name?",
            "What was the name of your elementary school?", "What was the make of your first car?"};

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private final List<String> exhaustedNpas = new ArrayList<>();
    private String minVersion, recommendedVersion;
    private boolean autoAnswer;

    private RelayServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0: a free one). */
    public static RelayServer start(int port) throws IOException {
        return new RelayServer(port);
    }

    public static void main(String[] args) throws IOException {
        RelayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Relay server stand-in at " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's apiBaseUrl setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets users, calls, mails and settings. */
    public synchronized void reset() {
        users.clear();
        calls.clear();
        mails.clear();
        exhaustedNpas.clear();
        minVersion = recommendedVersion = null;
        autoAnswer = false;
    }

    // ---------------------------------------------------------------------------------------------
    // The relay centre's side
    // ---------------------------------------------------------------------------------------------

    /**
     * A user who finished registration: e-mail and identity verified, a relay number in area code 555, named First
     * Last, e-mail userid@example.com, security question 1 answered "answer"; the returned User can be changed.
     */
    public synchronized User seedUser(String userid, String password) {
        User user = new User();
        user.userid = userid;
        user.password = password;
        user.email = userid + "@example.com";
        user.firstName = "First";
        user.lastName = "Last";
        user.securityQuestion = 1;
        user.securityAnswer = "answer";
        user.emailVerified = user.identityVerified = true;
        user.tddNumber = freeNumber("555");
        users.put(userid, user);
        return user;
    }

    public synchronized User user(String userid) {
        return users.get(userid);
    }

    /** Logins whose version is below min get 410, below recommended 201 (null: no check). */
    public synchronized void setVersions(String min, String recommended) {
        minVersion = min;
        recommendedVersion = recommended;
    }

    /** Number reservation in this area code answers 425. */
    public synchronized void exhaustNpa(String npa) {
        exhaustedNpas.add(npa);
    }

    /** With auto answer on, the far end picks up each dialled call at once. */
    public synchronized void setAutoAnswer(boolean on) {
        autoAnswer = on;
    }

    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /** The newest call, or null. */
    public synchronized Call latestCall() {
        Call last = null;
        for (Call call : calls.values()) {
            last = call;
        }
        return last;
    }

    public synchronized Call call(String ucid) {
        return calls.get(ucid);
    }

    /** The far end picks up a dialled call. */
    public synchronized boolean answer(String ucid) {
        Call call = calls.get(ucid);
        if (call == null || call.incoming || !"connecting".equals(call.state)) {
            return false;
        }
        call.state = "connected";
        return true;
    }

    /** The other party's words, delivered to the app by its next exchange; a chunk ends with a space. */
    public synchronized boolean say(String ucid, String text) {
        Call call = calls.get(ucid);
        if (call == null || "ended".equals(call.state)) {
            return false;
        }
        call.pending.append(text.endsWith(" ") ? text : text + " ");
        return true;
    }

    /** What the user has sent into the call so far, one entry per message. */
    public synchronized List<String> heard(String ucid) {
        Call call = calls.get(ucid);
        return call == null ? new ArrayList<>() : new ArrayList<>(call.heard);
    }

    /** The far end hangs up (or the caller gives up on a ringing incoming call). */
    public synchronized boolean hangUp(String ucid) {
        return end(calls.get(ucid), "farEnd");
    }

    /** A hearing caller rings the user's relay number: returns the push data map the app's FCM service reads. */
    public synchronized Map<String, String> startIncomingCall(String userid, String ani) {
        Call call = new Call(newUcid(), userid, ani, true, "ringing");
        calls.put(call.ucid, call);
        Map<String, String> data = new HashMap<>();
        data.put("callid", call.ucid);
        data.put("ani", ani);
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return data;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                p.putAll(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath().substring(1);
            String json;
            synchronized (this) {
                json = path.startsWith("centre/") ? centre(path.substring(7), p) : envelope(route(path, p));
            }
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String envelope(Answer answer) {
        if (answer == null) {
            return null;
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", answer.code);
        status.addProperty("description", answer.description);
        JsonObject root = new JsonObject();
        root.add("status", status);
        root.add("response", answer.response);
        return root.toString();
    }

    private String centre(String name, Map<String, String> p) {
        String ucid = p.get("ucid");
        switch (name) {
            case "seed": return GSON.toJson(seedUser(p.get("userid"), p.get("password")));
            case "answer": return GSON.toJson(answer(ucid));
            case "say": return GSON.toJson(say(ucid, p.getOrDefault("text", "")));
            case "heard": return GSON.toJson(heard(ucid));
            case "hangup": return GSON.toJson(hangUp(ucid));
            case "incoming": return GSON.toJson(startIncomingCall(p.get("userid"), p.get("ani")));
            case "mails": return GSON.toJson(mails);
            case "calls": return GSON.toJson(calls.values());
            default: return null;
        }
    }

    private Answer route(String path, Map<String, String> p) {
        switch (path) {
            // registration
            case "getStates": return getStates();
            case "getSecurityQuestions": return getSecurityQuestions();
            case "getEmailAvailable": return ok().put("emailAvailable", userByEmail(p.get("email")) == null);
            case "getUserIDAvailable": return getUserIdAvailable(p.get("userid"));
            case "getFormattedAddress": return getFormattedAddress(p);
            case "registerUser": return registerUser(p);
            case "resendVerifyEmail": return resendVerifyEmail(p);
            case "verifyEmailManually": return verifyEmailManually(p);
            case "verifyUserFraudScore": return verifyUserFraudScore(p);
            case "reserveNPAPhoneNumber": return reserveNumber(p);
            case "updateAddress": return updateAddress(p);
            // account
            case "login": return login(p);
            case "logout": return logout(p);
            case "changePassword": return changePassword(p);
            case "getSecurityQuestion": return getSecurityQuestion(p);
            case "recoverUserName": return recoverUserName(p);
            case "resetPassword": return resetPassword(p);
            // preferences
            case "getprefs": return prefs(p, false);
            case "setprefs": return prefs(p, true);
            case "getUserInfo": return getUserInfo(p);
            case "getRelayPrefs": return relayPrefs(p, false);
            case "updateRelayPrefs": return relayPrefs(p, true);
            // calls
            case "dial": return dial(p);
            case "status": return status(p);
            case "setup": return setup(p);
            case "exchange": return exchange(p);
            case "hangup": end(calls.get(p.get("ucid")), "user"); return ok();
            case "notify": return notify(p);
            default: return null;
        }
    }

    private static Answer ok() {
        return new Answer(200, "OK");
    }

    private static Answer error(int code, String description) {
        return new Answer(code, description);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The user whose userid and password match, or null. */
    private User authenticate(Map<String, String> p) {
        User user = p.get("userid") == null ? null : users.get(p.get("userid"));
        return user != null && user.password.equals(p.get("password")) ? user : null;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return user;
            }
        }
        return null;
    }

    /** 10 to 64 characters, a letter and a digit, no spaces. */
    private static boolean isValidPassword(String password) {
        return password != null && password.matches("\\S{10,64}") && password.matches(".*[A-Za-z].*")
                && password.matches(".*\\d.*");
    }

    /** Compares dotted versions number by number; a missing part counts as 0. */
    private static boolean isBelow(String version, String limit) {
        if (limit == null) {
            return false;
        }
        String[] a = (version == null ? "0" : version).split("\\."), b = limit.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parseLong(a[i]) : 0, y = i < b.length ? parseLong(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private String newUcid() {
        return "C" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }

    /** An unassigned 10-digit number in the area code. */
    private String freeNumber(String npa) {
        while (true) {
            String number = npa + String.format("%07d", random.nextInt(10_000_000));
            boolean taken = false;
            for (User user : users.values()) {
                taken |= number.equals(user.tddNumber);
            }
            if (!taken) {
                return number;
            }
        }
    }

    private void mailCode(User user) {
        user.emailCode = newCode();
        user.emailCodeAt = System.currentTimeMillis();
        mails.add(new Mail(user.email, user.userid, "verifyCode", user.emailCode,
                "Your e-mail verification code is " + user.emailCode));
    }

    // ---------------------------------------------------------------------------------------------
    // Registration
    // ---------------------------------------------------------------------------------------------

    private static Answer getStates() {
        List<Map<String, String>> list = new ArrayList<>();
        for (String state : STATES) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("stateAbbr", state.substring(0, 2));
            item.put("stateName", state.substring(3));
            list.add(item);
        }
        return ok().put("statesList", list);
    }

    private static boolean isState(String abbr) {
        for (String state : STATES) {
            if (state.substring(0, 2).equalsIgnoreCase(abbr)) {
                return true;
            }
        }
        return false;
    }

    private static Answer getSecurityQuestions() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < QUESTIONS.length; i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("questionCode", i + 1);
            item.put("questionText", QUESTIONS[i]);
            list.add(item);
        }
        return ok().put("securityQuestionList", list);
    }

    private Answer getUserIdAvailable(String userid) {
        if (isEmpty(userid)) {
            return error(402, "");
        }
        if (!userid.matches("[0-9A-Za-z@_.-]{8,50}")) {
            return error(402, "User ID must be 8 to 50 letters, digits or @ _ . -");
        }
        return ok().put("useridAvailable", !users.containsKey(userid));
    }

    private static Answer getFormattedAddress(Map<String, String> p) {
        if (isEmpty(p.get("addressLine1")) || isEmpty(p.get("city")) || !isState(p.get("stateAbbrev"))
                || p.get("zip") == null || !p.get("zip").matches("\\d{5}")) {
            return error(419, "The address could not be verified");
        }
        String line1 = p.get("addressLine1").trim().toUpperCase(), city = p.get("city").trim().toUpperCase();
        String zip4 = isEmpty(p.get("zip4"))
                ? String.format("%04d", Math.floorMod((line1 + city + p.get("zip")).hashCode(), 10000)) : p.get("zip4");
        return ok().put("addressLine1", line1)
                .put("addressLine2", p.get("addressLine2") == null ? "" : p.get("addressLine2").trim().toUpperCase())
                .put("city", city).put("stateAbbr", p.get("stateAbbrev").toUpperCase())
                .put("zip", p.get("zip")).put("zip4", zip4);
    }

    private Answer registerUser(Map<String, String> p) {
        String userid = p.get("userid");
        if (isEmpty(userid) || users.containsKey(userid)) {
            return error(402, "User ID not available");
        }
        if (isEmpty(p.get("email")) || userByEmail(p.get("email")) != null) {
            return error(402, "E-mail address already registered");
        }
        if (!isValidPassword(p.get("password"))) {
            return error(402, "Password does not meet the rules");
        }
        User user = new User();
        user.userid = userid;
        user.password = p.get("password");
        user.email = p.get("email").trim();
        user.firstName = p.get("firstName");
        user.lastName = p.get("lastName");
        setAddress(user, p);
        user.optInSelection = p.get("optInSelection");
        user.securityQuestion = (int) parseLong(p.getOrDefault("securityQuestion", "0"));
        user.securityAnswer = p.get("securityAnswer");
        users.put(userid, user);
        mailCode(user);
        return ok();
    }

    private static void setAddress(User user, Map<String, String> p) {
        user.addressLine1 = p.get("addressLine1");
        user.addressLine2 = p.get("addressLine2");
        user.city = p.get("city");
        user.stateAbbrev = p.get("stateAbbrev");
        user.zip = p.get("zip");
        user.zip4 = p.get("zip4");
    }

    private Answer resendVerifyEmail(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        if (user.emailVerified) {
            return error(429, "E-mail already verified");
        }
        mailCode(user);
        return ok();
    }

    private Answer verifyEmailManually(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        if (user.emailVerified) {
            return error(429, "E-mail already verified");
        }
        if (user.emailCode == null || !user.emailCode.equals(p.get("verifyEmailNumber"))) {
            return error(430, "Code not found");
        }
        if (System.currentTimeMillis() - user.emailCodeAt > EMAIL_CODE_TTL_MILLIS) {
            return error(431, "Code expired");
        }
        user.emailVerified = true;
        user.emailCode = null;
        return ok();
    }

    /** The identity check passes when the user's stored address is a complete one in a known state. */
    private Answer verifyUserFraudScore(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        user.phoneNumber = p.get("phoneNumber");
        user.identityVerified = !isEmpty(user.addressLine1) && !isEmpty(user.city) && isState(user.stateAbbrev);
        return ok().put("userAddressVerified", user.identityVerified);
    }

    private Answer reserveNumber(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        String npa = p.getOrDefault("NPA", "");
        if (user.tddNumber == null) {
            if (!npa.matches("[2-9]\\d\\d") || exhaustedNpas.contains(npa)) {
                return error(425, "No number available in area code " + npa);
            }
            user.tddNumber = freeNumber(npa);
        }
        return ok().put("phoneNumber", user.tddNumber);
    }

    private Answer updateAddress(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        if (Arrays.asList(p.get("addressLine1"), p.get("addressLine2"), p.get("city"), p.get("stateAbbrev"), p.get("zip"),
                p.get("zip4")).equals(Arrays.asList(user.addressLine1, user.addressLine2, user.city, user.stateAbbrev,
                user.zip, user.zip4))) {
            return error(204, "No changes");
        }
        setAddress(user, p);
        return ok().put("verifyUserIdentity", false);
    }

    // ---------------------------------------------------------------------------------------------
    // Account
    // ---------------------------------------------------------------------------------------------

    private Answer login(Map<String, String> p) {
        if (isBelow(p.get("version"), minVersion)) {
            return error(410, "This version is no longer supported");
        }
        User user = authenticate(p);
        if (user == null) {
            return error(418, "Invalid user ID or password");
        }
        if (!user.emailVerified) {
            return error(430, "E-mail not verified");
        }
        if (!user.identityVerified) {
            return error(415, "Identity not verified");
        }
        if (user.tddNumber == null) {
            return error(408, "No relay number reserved");
        }
        user.loggedIn = true;
        user.notificationID = p.get("notificationID");
        user.version = p.get("version");
        user.devicePhoneNumber = p.get("devicephonenumber");
        Answer answer = isBelow(user.version, recommendedVersion) ? new Answer(201, "Newer version available") : ok();
        return answer.put("firstName", user.firstName).put("lastName", user.lastName)
                .put("phoneNumber", user.tddNumber).put("email", user.email);
    }

    private Answer logout(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        user.loggedIn = false;
        user.notificationID = null;
        return ok();
    }

    private Answer changePassword(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Current password is wrong");
        }
        if (!isValidPassword(p.get("newPassword"))) {
            return error(402, "Password does not meet the rules");
        }
        user.password = p.get("newPassword");
        return ok();
    }

    private User userByIdOrEmail(String id) {
        User user = id == null ? null : users.get(id.trim());
        return user != null ? user : userByEmail(id);
    }

    private Answer getSecurityQuestion(Map<String, String> p) {
        User user = userByIdOrEmail(p.get("userid"));
        if (user == null || user.securityQuestion < 1 || user.securityQuestion > QUESTIONS.length) {
            return error(404, "User not found");
        }
        return ok().put("questionText", QUESTIONS[user.securityQuestion - 1]);
    }

    private Answer recoverUserName(Map<String, String> p) {
        User user = userByEmail(p.get("email"));
        if (user == null) {
            return error(404, "No user with this e-mail address");
        }
        mails.add(new Mail(user.email, user.userid, "userIdRecovery", null, "Your user ID is " + user.userid));
        return ok();
    }

    private Answer resetPassword(Map<String, String> p) {
        User user = userByIdOrEmail(p.get("userid"));
        if (user == null) {
            return error(404, "User not found");
        }
        String answer = p.get("securityAnswer");
        if (answer == null || user.securityAnswer == null || !user.securityAnswer.trim().equalsIgnoreCase(answer.trim())) {
            return error(401, "Wrong answer");
        }
        if (p.containsKey("newPassword")) {
            if (!isValidPassword(p.get("newPassword"))) {
                return error(402, "Password does not meet the rules");
            }
            user.password = p.get("newPassword");
        }
        return ok();
    }

    // ---------------------------------------------------------------------------------------------
    // Preferences
    // ---------------------------------------------------------------------------------------------

    private Answer prefs(Map<String, String> p, boolean set) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        if (set) {
            user.deafBlind = Boolean.parseBoolean(p.get("deafBlind"));
            user.displayPrefs = p.get("displayPrefs");
        }
        return ok().put("deafBlind", user.deafBlind).put("displayPrefs", user.displayPrefs);
    }

    private Answer relayPrefs(Map<String, String> p, boolean set) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        if (set) {
            user.useHumanWare = Boolean.parseBoolean(p.get("useHumanWare"));
        }
        return ok().put("useHumanWare", user.useHumanWare);
    }

    private Answer getUserInfo(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        return ok().put("TDDPhoneNumber", user.tddNumber).put("firstName", user.firstName)
                .put("middleInitial", user.middleInitial).put("lastName", user.lastName).put("email", user.email)
                .put("addressLine1", user.addressLine1).put("addressLine2", user.addressLine2).put("city", user.city)
                .put("stateAbbrev", user.stateAbbrev).put("zip", user.zip).put("zip4", user.zip4)
                .put("securityQuestion", String.valueOf(user.securityQuestion))
                .put("securityAnswer", user.securityAnswer).put("optInSelection", user.optInSelection);
    }

    // ---------------------------------------------------------------------------------------------
    // Calls
    // ---------------------------------------------------------------------------------------------

    private boolean end(Call call, String by) {
        if (call == null || "ended".equals(call.state)) {
            return false;
        }
        call.state = "ended";
        call.endedBy = by;
        return true;
    }

    private Answer dial(Map<String, String> p) {
        User user = authenticate(p);
        if (user == null) {
            return error(401, "Invalid user ID or password");
        }
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("\\d{3,15}")) {
            return error(402, "Invalid phone number");
        }
        Call call = new Call(newUcid(), user.userid, phone, false, autoAnswer ? "connected" : "connecting");
        call.service = p.get("service");
        call.language = p.get("language");
        call.lat = p.get("lat");
        call.lon = p.get("lon");
        calls.put(call.ucid, call);
        return ok().put("ucid", call.ucid);
    }

    private Answer status(Map<String, String> p) {
        Call call = calls.get(p.get("ucid"));
        if (call == null) {
            return error(420, "Unknown call");
        }
        if (call.incoming) {
            String status = "ringing".equals(call.state) ? "INCOMING CALL"
                    : "inCall".equals(call.state) ? "connected" : "disconnected";
            return ok().put("status", status);
        }
        if ("ended".equals(call.state)) {
            return error(420, "Call ended");
        }
        return ok().put("status", "connecting".equals(call.state) ? "connecting" : "connected");
    }

    private Answer setup(Map<String, String> p) {
        Call call = calls.get(p.get("ucid"));
        if (call == null || call.incoming || !("connected".equals(call.state) || "inCall".equals(call.state))) {
            return error(420, "Call not connected");
        }
        call.state = "inCall";
        call.yourName = p.get("yourName");
        call.callbackNumber = p.get("callbackNumber");
        return ok();
    }

    private Answer exchange(Map<String, String> p) {
        Call call = calls.get(p.get("ucid"));
        if (call == null) {
            return error(405, "Unknown call").put("text", "");
        }
        call.exchanges++;
        if ("ended".equals(call.state)) {
            return error(420, "Call ended").put("text", "");
        }
        if (call.failNextExchange != 0) {
            Answer failed = error(call.failNextExchange, "Exchange failed").put("text", "");
            call.failNextExchange = 0;
            return failed;
        }
        String text = p.get("text");
        if (!isEmpty(text)) {
            call.heard.add(text);
        }
        String delivered = call.pending.toString();
        call.pending.setLength(0);
        return ok().put("text", delivered);
    }

    private Answer notify(Map<String, String> p) {
        Call call = calls.get(p.get("ucid"));
        if (call == null || !call.incoming) {
            return error(420, "Unknown call");
        }
        boolean ringing = "ringing".equals(call.state);
        if ("accept".equals(p.get("action"))) {
            if (!ringing) {
                return error(420, "Call ended");
            }
            call.state = "inCall";
        } else if (ringing) {
            end(call, p.get("action"));
        }
        return ok();
    }
}
