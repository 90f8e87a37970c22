/*
 * Writes debug and info lines to Android's log, tagging each with the given class's simple name.
 */
package sg.com.brabera.mcdonalds.util;

import android.util.Log;

/**
 * Logs under the calling class's simple name.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }

    public static void info(Class<?> source, String message) {
        Log.i(source.getSimpleName(), message);
    }
}
