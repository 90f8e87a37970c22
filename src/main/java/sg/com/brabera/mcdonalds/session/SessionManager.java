/*
 * Answers the sign-in questions from whether an auth token is stored, and clearSession drops the
 * cached customer and the stored refresh token.
 */
package sg.com.brabera.mcdonalds.session;

import sg.com.brabera.mcdonalds.core.UserSession;
import sg.com.brabera.mcdonalds.util.PreferenceHelper;

/**
 * The sign-in state of the app's user.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /** Forgets the signed-in customer and the refresh token. */
    public void clearSession() {
        UserSession.getInstance().setCustomerInfo(null);
        // Null removes the stored value rather than storing an empty one.
        PreferenceHelper.setEncryptedStringPreference(PreferenceHelper.Pref.refreshToken, null);
    }

    private boolean isLoggedIn() {
        // A stored auth token of any value counts as signed in; an absent one reads as "".
        return !PreferenceHelper.getEncryptedStringPreference(PreferenceHelper.Pref.authToken).isEmpty();
    }

    public String getCustomerType() {
        return isLoggedIn() ? "registered" : "guest";
    }

    public String getLoginStatus() {
        return isLoggedIn() ? "logged in" : "logged out";
    }
}
