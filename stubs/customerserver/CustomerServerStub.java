// Stand-in for the app's customer server (sign-in one-time code check, consent,
// profile, logout), which cannot be had here. Everything is kept in memory and it
// listens on loopback only; it serves the tests and the start command.
package customerserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CustomerServerStub {
    public static final int CUSTOMER_ERROR_BLOCKED = -1041;   // account blocked
    public static final int ERROR_USER_AUTH_FAILED = -1006;   // unknown or ended access token
    public static final int ERROR_INVALID_CODE = -1040;       // wrong one-time code
    public static final int ERROR_INVALID_MFA_TOKEN = -1042;  // unknown MFA token
    public static final int MAX_FAILED_TRIES = 3;             // this many wrong codes block the account
    private static final int ERROR_BAD_REQUEST = -1000;       // unknown route or unreadable body

    public static final class Customer {   // public mutable fields, tests set them directly
        public String email;
        public String firstName = "", lastName = "", defaultPhoneNumber = "";
        public boolean receivePromotions;
        public final Map<Integer, Boolean> optins = new LinkedHashMap<>();   // opt-in id -> opted in
        public final List<String> contentRevisions = new ArrayList<>();    // audit type names
        public Boolean pdpaAuthorization, pdpaVoice, pdpaSms;              // null: no privacy info
        public boolean emailConsent, smsConsent, termsConsent;
        public Boolean profiling, loyalty;                                 // null until recorded
        public int failedTries;
        public boolean blocked;
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;
        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Customer> customers = new HashMap<>();      // email -> customer
    private final Map<String, String> mfaTokens = new HashMap<>();        // MFA token -> email
    private final Map<String, String> mfaByEmail = new HashMap<>();       // email -> current MFA token
    private final Map<String, String> codes = new HashMap<>();            // email -> code (null: used up)
    private final Map<String, Customer> accessTokens = new HashMap<>();   // access token -> customer
    private final Map<String, String> refreshTokens = new HashMap<>();    // access token -> refresh token
    private HttpServer server;

    private CustomerServerStub() {
    }

    public static CustomerServerStub start() throws IOException {
        CustomerServerStub stub = new CustomerServerStub();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Customer addCustomer(String email) {
        Customer c = new Customer();
        c.email = email;
        customers.put(email, c);
        return c;
    }

    public synchronized Customer customer(String email) {
        return customers.get(email);
    }

    public synchronized String beginLogin(String email) {
        if (!customers.containsKey(email)) throw new IllegalArgumentException("no customer with e-mail " + email);
        String mfa = newToken();
        String old = mfaByEmail.put(email, mfa);
        if (old != null) mfaTokens.remove(old);
        mfaTokens.put(mfa, email);
        codes.put(email, String.format("%06d", random.nextInt(1_000_000)));
        return mfa;
    }

    public synchronized String currentCode(String email) {
        return codes.get(email);
    }

    public synchronized String signIn(String email) {
        String mfa = beginLogin(email);
        try {
            return checkCode(mfa, codes.get(email)).get("accessToken").getAsString();
        } catch (ApiError e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public synchronized boolean isTokenActive(String accessToken) {
        return accessToken != null && accessTokens.containsKey(accessToken);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private Customer byMfaToken(String mfa) {
        String email = mfa == null ? null : mfaTokens.get(mfa);
        if (email == null) throw new ApiError(400, ERROR_INVALID_MFA_TOKEN, "Unknown MFA token");
        Customer c = customers.get(email);
        if (c.blocked) throw new ApiError(400, CUSTOMER_ERROR_BLOCKED, "Customer account is blocked");
        return c;
    }

    private JsonObject checkCode(String mfa, String code) {
        Customer c = byMfaToken(mfa);
        String expected = codes.get(c.email);
        if (expected == null || !expected.equals(code)) {
            if (++c.failedTries >= MAX_FAILED_TRIES) {
                c.blocked = true;
                throw new ApiError(400, CUSTOMER_ERROR_BLOCKED, "Too many wrong codes, customer account is blocked");
            }
            throw new ApiError(400, ERROR_INVALID_CODE, "Wrong one-time code");
        }
        c.failedTries = 0;
        codes.put(c.email, null);
        String access = newToken(), refresh = newToken();
        accessTokens.put(access, c);
        refreshTokens.put(access, refresh);
        JsonObject out = ok();
        out.addProperty("accessToken", access);
        out.addProperty("refreshToken", refresh);
        return out;
    }

    private String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        if (token == null || !accessTokens.containsKey(token)) {
            throw new ApiError(401, ERROR_USER_AUTH_FAILED, "Unknown or ended access token");
        }
        return token;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", 1);
        return o;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new ApiError(400, ERROR_BAD_REQUEST, "Request body is not a JSON object");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private synchronized JsonObject route(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        switch (route) {
            case "POST /customer/login/mfa": {
                JsonObject b = body(ex);
                return checkCode(str(b, "mfaToken"), str(b, "code"));
            }
            case "POST /customer/login/resend": {
                JsonObject out = ok();
                out.addProperty("mfaToken", beginLogin(byMfaToken(str(body(ex), "mfaToken")).email));
                return out;
            }
            case "GET /customer/consent": {
                Customer c = accessTokens.get(bearer(ex));
                JsonObject info = new JsonObject();
                info.addProperty("email_consent", c.emailConsent);
                info.addProperty("sms_consent", c.smsConsent);
                info.addProperty("terms_consent", c.termsConsent);
                if (c.profiling != null) info.addProperty("profiling", c.profiling);
                if (c.loyalty != null) info.addProperty("loyalty", c.loyalty);
                JsonObject out = ok();
                out.add("consentInfo", info);
                return out;
            }
            case "POST /customer/consent": {
                Customer c = accessTokens.get(bearer(ex));
                JsonElement list = body(ex).get("consents");
                if (list == null || !list.isJsonArray()) {
                    throw new ApiError(400, ERROR_BAD_REQUEST, "Missing consents list");
                }
                for (JsonElement e : list.getAsJsonArray()) {
                    String key = e.isJsonPrimitive() ? e.getAsString() : "";
                    if (key.equals("profiling")) c.profiling = true;
                    else if (key.equals("loyalty")) c.loyalty = true;
                    else c.termsConsent = true;   // any other key is the market's terms key
                }
                return ok();
            }
            case "GET /customer/profile":
                return profile(accessTokens.get(bearer(ex)));
            case "POST /customer/logout": {
                String token = bearer(ex);
                accessTokens.remove(token);
                refreshTokens.remove(token);
                return ok();
            }
            default:
                throw new ApiError(404, ERROR_BAD_REQUEST, "Not found: " + route);
        }
    }

    private JsonObject profile(Customer c) {
        JsonObject out = ok();
        out.addProperty("firstName", c.firstName);
        out.addProperty("lastName", c.lastName);
        out.addProperty("defaultPhoneNumber", c.defaultPhoneNumber);
        out.addProperty("emailAddress", c.email);
        out.addProperty("receivePromotions", c.receivePromotions);
        JsonArray optins = new JsonArray();
        c.optins.forEach((id, in) -> {
            JsonObject o = new JsonObject();
            o.addProperty("optinId", id);
            o.addProperty("isOptedin", Boolean.TRUE.equals(in));
            optins.add(o);
        });
        out.add("customerOptin", optins);
        JsonArray revisions = new JsonArray();
        c.contentRevisions.forEach(type -> revisions.add(obj("auditType", type)));
        out.add("contentRevisions", revisions);
        if (c.pdpaAuthorization != null) {
            JsonObject p = new JsonObject();
            p.addProperty("pdpaAuthorization", c.pdpaAuthorization);
            p.addProperty("pdpaVoice", Boolean.TRUE.equals(c.pdpaVoice));
            p.addProperty("pdpaSMS", Boolean.TRUE.equals(c.pdpaSms));
            out.add("privacyInfo", p);
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            out = route(ex);
        } catch (ApiError e) {
            status = e.status;
            out = new JsonObject();
            out.addProperty("returnCode", 0);
            out.addProperty("errorCode", e.code);
            out.addProperty("message", e.getMessage());
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
