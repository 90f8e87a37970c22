/*
 * Stand-in for Google Tag Manager's data layer (see TagManager.java): it keeps the pushed values
 * in one model, the newest value of each key winning, with the last event under "event".
 */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

    private final Map<String, Object> model = new HashMap<>();

    /** A map of the alternating keys and values given. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void pushEvent(String event, Map<String, Object> update) {
        // Nested maps are replaced whole here, while Tag Manager's data layer merges them
        // recursively.
        model.putAll(update);
        model.put("event", event);
    }

    /** The newest value pushed under the key, or null. */
    public synchronized Object get(String key) {
        return model.get(key);
    }
}
