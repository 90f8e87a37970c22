/*
 * Runs once when the app's process starts: reads assets/settings.json into AppConfig, then sets up
 * preferences, analytics and field validation with the application.
 */
package sg.com.brabera.mcdonalds.app;

import android.app.Application;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import sg.com.brabera.mcdonalds.config.AppConfig;
import sg.com.brabera.mcdonalds.util.Analytics;
import sg.com.brabera.mcdonalds.util.FieldValidator;
import sg.com.brabera.mcdonalds.util.PreferenceHelper;

/**
 * The app's start: loads the settings file and sets up the app-wide helpers.
 */
public class MainApplication extends Application {

    public static final String SETTINGS_FILE = "settings.json";

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings load first so the later setup and every screen see them; the reader is closed
        // when done.
        try (Reader reader = new InputStreamReader(getAssets().open(SETTINGS_FILE), StandardCharsets.UTF_8)) {
            AppConfig.load(reader);
        } catch (IOException e) {
            // An unreadable file stops the app at start; malformed JSON throws Gson's own
            // unchecked exception, which is not caught here.
            throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
        }
        PreferenceHelper.initialize(this);
        Analytics.initialize(this);
        FieldValidator.initialize(this);
    }
}
