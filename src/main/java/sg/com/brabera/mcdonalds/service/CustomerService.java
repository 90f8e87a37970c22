/*
 * Each public method builds its JSON body, if any, and hands it to call, which opens a connection
 * to customer_server_url plus the path, adds the stored auth token, sends the body and parses the
 * answer into the given type with Gson. A status of 400 or more, an I/O failure or unreadable JSON
 * becomes a ServiceException, so a caller gets either the parsed answer or that exception.
 */
package sg.com.brabera.mcdonalds.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sg.com.brabera.mcdonalds.config.AppConfig;
import sg.com.brabera.mcdonalds.util.ConfigKeys;
import sg.com.brabera.mcdonalds.util.PreferenceHelper;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.ConsentResultResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginMFAResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.LoginUserResponse;

/**
 * The app's client of the customer server (setting customer_server_url). Calls block: make them
 * off the main thread. The signed-in customer's stored access token goes with each call.
 */
public final class CustomerService {

    private static final Gson GSON = new Gson();
    /**
     * Used for both connecting and reading, so a silent server can hold a call up to 15 seconds in
     * each phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private CustomerService() {
    }

    /** Sends the one-time code of the sign-in that gave the MFA token. */
    public static LoginMFAResponse loginMfa(String mfaToken, String code) throws ServiceException {
        JsonObject body = new JsonObject();
        body.addProperty("mfaToken", mfaToken);
        body.addProperty("code", code);
        return call("POST", "/customer/login/mfa", body, LoginMFAResponse.class);
    }

    /** Asks for a new one-time code; the answer holds the new MFA token. */
    public static LoginUserResponse resendCode(String mfaToken) throws ServiceException {
        JsonObject body = new JsonObject();
        body.addProperty("mfaToken", mfaToken);
        return call("POST", "/customer/login/resend", body, LoginUserResponse.class);
    }

    public static ConsentResultResponse getConsent() throws ServiceException {
        return call("GET", "/customer/consent", null, ConsentResultResponse.class);
    }

    /** Records the customer's consent to each of the given keys. */
    public static GenericResponse updateConsent(List<String> consents) throws ServiceException {
        JsonObject body = new JsonObject();
        // toJsonTree turns the list into a JSON array: ["a", "b"] is sent as
        // {"consents":["a","b"]}.
        body.add("consents", GSON.toJsonTree(consents));
        return call("POST", "/customer/consent", body, GenericResponse.class);
    }

    public static GenericResponse logout() throws ServiceException {
        // An empty object {} is sent so this POST still carries a JSON body and its Content-Type.
        return call("POST", "/customer/logout", new JsonObject(), GenericResponse.class);
    }

    public static CustomerInfo getProfile() throws ServiceException {
        return call("GET", "/customer/profile", null, CustomerInfo.class);
    }

    private static <T> T call(String method, String path, JsonObject body, Class<T> type) throws ServiceException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.getString(ConfigKeys.Key.customer_server_url) + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String token = PreferenceHelper.getEncryptedStringPreference(PreferenceHelper.Pref.authToken);
            // An empty token means none is stored, so the call goes without an Authorization
            // header.
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // GET calls pass a null body and send nothing; setDoOutput must be set before
            // getOutputStream may write.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Below 400 the answer is on the input stream, otherwise on the error stream, which
            // can be null when the server sent no body; null then reads as "".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : read(in);
            if (status >= 400) {
                // Gson gives null for an empty answer, which becomes ERROR_CONNECTION with text
                // such as "HTTP 503"; a JSON object gives the server's code and message, with code
                // 0 when errorCode is absent.
                ErrorAnswer error = GSON.fromJson(answer, ErrorAnswer.class);
                if (error == null) {
                    throw new ServiceException(ServiceException.ERROR_CONNECTION, "HTTP " + status);
                }
                // This exception is neither an IOException nor a JsonParseException, so it leaves
                // past the catch below unchanged.
                throw new ServiceException(error.errorCode, error.message);
            }
            // An empty successful answer gives null rather than an exception.
            return GSON.fromJson(answer, type);
        } catch (IOException | JsonParseException e) {
            // Text that is not a JSON object, such as an HTML error page, also ends here as
            // ERROR_CONNECTION with Gson's message.
            throw new ServiceException(ServiceException.ERROR_CONNECTION, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // The stream is closed here whatever happens; bytes are gathered whole before decoding, so
        // a UTF-8 character split across two 4096-byte reads still decodes correctly.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** The body of an error answer. */
    private static final class ErrorAnswer {
        int errorCode;
        String message;
    }
}
