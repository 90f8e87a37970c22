package sg.com.brabera.mcdonalds.util;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import sg.com.brabera.mcdonalds.config.AppConfig;

/**
 * Sends the app's analytics to Tag Manager's data layer.
 */
public class Analytics {

    private static Analytics instance;

    private final Context context;

    private Analytics(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        // The application context is kept, so the instance never holds an activity.
        instance = new Analytics(context.getApplicationContext());
    }

    public static Analytics getInstance() {
        // Null until initialize has run.
        return instance;
    }

    public boolean isContentGroupTrackingEnabled() {
        return AppConfig.getBoolean(ConfigKeys.Key.content_group_tracking_enabled);
    }

    /** Tells Tag Manager which content group the shown screen belongs to. */
    public void pushContentGroup(String name) {
        TagManager.getInstance(context).getDataLayer().pushEvent("contentGroup", DataLayer.mapOf("contentGroup", name));
    }
}
