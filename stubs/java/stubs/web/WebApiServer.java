package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's web API (the Django-REST-style server behind
 * in.kpr.indigorummy.utils.Utils.SERVER_ADDRESS and in.glg.rummy.utils.Utils.events_url).
 * Plain JDK HTTP server on loopback. It keeps one player's profile in memory and answers the six
 * profile endpoints (api/v1/profile-overview/, edit-profile/, change-email/,
 * resend-email-verification/, change-mobile/, mobile-verify/), which need the header
 * "Authorization: Token " + {@link #TOKEN}; it records the JSON posted to the game-event tracker
 * api/v1/events/. A refused request gets HTTP 400 and {"message": ...}. Replies are
 * application/json; charset=utf-8 with no cache headers.
 */
public class WebApiServer {

    /** The access token the player holds (the app reads it from the pref "accessTokenREST"). */
    public static final String TOKEN = "4f9c2a7e1b8d4c6a9e3f5b2d7a1c8e6f";

    private static final String TAG = "WebApiServer";

    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    /** The profile in the shape profile-overview returns (yyyy-MM-dd dob, lower-case gender). */
    private final Map<String, String> mProfile = new LinkedHashMap<>();
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());
    private String mPendingMobile, mOtp;
    private int mVerificationMails;

    private WebApiServer(HttpServer server) {
        mServer = server;
        String[][] initial = {{"emailid", "player1@example.com"}, {"username", "player1"},
                {"mobile_no", "9876543210"}, {"firstname", "asha"}, {"lastname", "rao"},
                {"dob", "1992-08-15"}, {"gender", "female"}, {"region", "12 MG Road"},
                {"address", "Ashok Nagar"}, {"city", "Bengaluru"}, {"state", "Karnataka"},
                {"zipcode", "560001"}, {"email_status", "unverified"}, {"mobile_no_status", "unverified"}};
        for (String[] kv : initial) {
            mProfile.put(kv[0], kv[1]);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public static WebApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final WebApiServer server = new WebApiServer(http);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                System.err.println(TAG + ": " + e);
                server.reply(exchange, 500, "{\"message\":\"Internal error\"}");
            } finally {
                exchange.close();
            }
        });
        http.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The OTP issued by the last change-mobile request, or null when none is pending. */
    public synchronized String getOtp() {
        return mOtp;
    }

    /** A copy of the stored profile, keyed as profile-overview returns it. */
    public synchronized Map<String, String> getProfile() {
        return new LinkedHashMap<>(mProfile);
    }

    /** How many verification mails resend-email-verification has "sent". */
    public synchronized int getVerificationMails() {
        return mVerificationMails;
    }

    /** The JSON bodies posted to api/v1/events/, oldest first. */
    public List<String> getEvents() {
        return new ArrayList<>(mEvents);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(TAG + ": " + method + " " + path);
        if (path.equals("/api/v1/events/") && method.equals("POST")) {
            mEvents.add(body);
            reply(ex, 200, "{\"status\":\"Success\",\"message\":\"Events recorded\"}");
            return;
        }
        if (!path.startsWith("/api/v1/")) {
            reply(ex, 404, "{\"message\":\"Not found\"}");
            return;
        }
        if (!("Token " + TOKEN).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            // DRF would answer 401; 400 lets the app show the message.
            reply(ex, 400, "{\"message\":\"Invalid token.\"}");
            return;
        }
        Map<String, String> form = parseForm(body);
        String name = path.substring("/api/v1/".length());
        if (name.equals("profile-overview/") && method.equals("GET")) {
            StringBuilder sb = new StringBuilder("{\"data\":{");
            for (Map.Entry<String, String> e : mProfile.entrySet()) {
                sb.append(quote(e.getKey())).append(':').append(e.getValue() == null ? "null" : quote(e.getValue())).append(',');
            }
            sb.setLength(sb.length() - 1);
            reply(ex, 200, sb.append("}}").toString());
        } else if (!method.equals("POST")) {
            reply(ex, 405, "{\"message\":\"Method not allowed\"}");
        } else if (name.equals("edit-profile/")) {
            editProfile(ex, form);
        } else if (name.equals("change-email/")) {
            String email = form.getOrDefault("email", "").trim();
            if (!email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
                refuse(ex, "Enter a valid email address.");
                return;
            }
            if (!email.equalsIgnoreCase(mProfile.get("emailid"))) {
                mProfile.put("emailid", email);
                mProfile.put("email_status", "unverified");
            }
            success(ex, "A verification link has been sent to " + email);
        } else if (name.equals("resend-email-verification/")) {
            if ("verified".equals(mProfile.get("email_status"))) {
                refuse(ex, "Email is already verified.");
                return;
            }
            mVerificationMails++;
            success(ex, "Verification email sent");
        } else if (name.equals("change-mobile/")) {
            String mobile = form.getOrDefault("mobile", "");
            if (!mobile.matches("[6-9][0-9]{9}")) {
                refuse(ex, "Enter a valid 10 digit mobile number.");
                return;
            }
            // A retried request for the same number keeps the OTP already sent.
            if (mOtp == null || !mobile.equals(mPendingMobile)) {
                mPendingMobile = mobile;
                mOtp = String.format("%06d", mRandom.nextInt(1000000));
            }
            System.out.println(TAG + ": OTP for " + mobile + " is " + mOtp);
            success(ex, "OTP sent to " + mobile);
        } else if (name.equals("mobile-verify/")) {
            if (mOtp == null || !mOtp.equals(form.getOrDefault("token", "").trim())) {
                refuse(ex, "Invalid OTP");
                return;
            }
            mProfile.put("mobile_no", mPendingMobile);
            mProfile.put("mobile_no_status", "verified");
            mOtp = null;
            mPendingMobile = null;
            success(ex, "Mobile number verified");
        } else {
            reply(ex, 404, "{\"message\":\"Not found\"}");
        }
    }

    /** Stores the form: address1->region, address2->address, zip->zipcode, dob MM-dd-yyyy->yyyy-MM-dd. */
    private void editProfile(HttpExchange ex, Map<String, String> form) throws IOException {
        String first = form.getOrDefault("firstname", "").trim();
        String last = form.getOrDefault("lastname", "").trim();
        String zip = form.getOrDefault("zip", "").trim();
        String dob = form.getOrDefault("dob", "").trim();
        String gender = form.getOrDefault("gender", "").trim().toLowerCase();
        String state = form.getOrDefault("state", "").trim();
        if (first.isEmpty() || last.isEmpty()) {
            refuse(ex, "First and last name are required.");
            return;
        }
        if (!zip.isEmpty() && !zip.matches("[0-9]{6}")) {
            refuse(ex, "Pincode must be of 6 digits.");
            return;
        }
        if (!gender.isEmpty() && !gender.equals("male") && !gender.equals("female")) {
            refuse(ex, "Invalid gender.");
            return;
        }
        if (!dob.isEmpty()) {
            try {
                SimpleDateFormat in = new SimpleDateFormat("MM-dd-yyyy");
                in.setLenient(false);
                dob = new SimpleDateFormat("yyyy-MM-dd").format(in.parse(dob));
            } catch (ParseException e) {
                refuse(ex, "Invalid date of birth.");
                return;
            }
        }
        mProfile.put("firstname", first);
        mProfile.put("lastname", last);
        mProfile.put("dob", dob.isEmpty() ? null : dob);
        mProfile.put("gender", gender.isEmpty() ? null : gender);
        mProfile.put("region", form.getOrDefault("address1", "").trim());
        mProfile.put("address", form.getOrDefault("address2", "").trim());
        mProfile.put("city", cleanChoice(form.get("city")));
        mProfile.put("state", cleanChoice(state));
        mProfile.put("zipcode", zip);
        success(ex, "Profile updated");
    }

    /** "-Select-" (the app's placeholder) and "" mean no value. */
    private static String cleanChoice(String value) {
        return value == null || value.trim().equals("-Select-") ? "" : value.trim();
    }

    private void success(HttpExchange ex, String message) throws IOException {
        reply(ex, 200, "{\"status\":\"Success\",\"message\":" + quote(message) + "}");
    }

    private void refuse(HttpExchange ex, String message) throws IOException {
        reply(ex, 400, "{\"message\":" + quote(message) + "}");
    }

    private void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Runs standalone on the port of rummy.web.url (default 8765) until killed. */
    public static void main(String[] args) throws IOException {
        int port = URI.create(System.getProperty("rummy.web.url", "http://127.0.0.1:8765/")).getPort();
        WebApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : port);
        System.out.println(TAG + ": listening on 127.0.0.1:" + server.getPort() + ", token " + TOKEN);
    }
}
