package sg.com.brabera.mcdonalds.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.util.ConfigKeys;

/**
 * The app's settings and static pages, read from the settings file (assets/settings.json):
 * {"settings": {key: value}, "pages": [{"pageCode", "description", "url"}]}.
 */
public class AppConfig {

    /** A static page the app can open, such as the terms or the privacy policy. */
    public static class Page {
        /**
         * Filled by Gson from the file's page objects; a page without pageCode gets 0.
         */
        private int pageCode;
        private String description;
        private String url;

        public int getPageCode() {
            return pageCode;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }
    }

    private static AppConfig instance = new AppConfig();

    private JsonObject settings = new JsonObject();
    private List<Page> pages = new ArrayList<>();

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Replaces all settings and pages with those of the given settings file. Gson builds the new
     * instance through its constructor, so a file without settings or pages leaves them empty.
     */
    public static void load(Reader reader) {
        // Replaces the instance rather than its fields, so a result of getInstance held earlier
        // keeps the old pages.
        instance = new Gson().fromJson(reader, AppConfig.class);
    }

    public List<Page> getPages() {
        return pages;
    }

    private static JsonElement get(ConfigKeys.Key key) {
        JsonElement value = instance.settings.get(key.name());
        // A JSON null counts as unset, so every getter treats it as a missing key.
        return value == null || value.isJsonNull() ? null : value;
    }

    public static boolean getBoolean(ConfigKeys.Key key) {
        JsonElement value = get(key);
        // Accepts true or "true" in any case; any other value, or none, is false.
        return value != null && Boolean.parseBoolean(value.getAsString());
    }

    public static Integer getInteger(ConfigKeys.Key key) {
        JsonElement value = get(key);
        // Numbers may be written as text; " 7 " gives 7, while "7.5" or "abc" throws
        // NumberFormatException.
        return value == null ? null : Integer.valueOf(value.getAsString().trim());
    }

    public static String getString(ConfigKeys.Key key) {
        JsonElement value = get(key);
        return value == null ? null : value.getAsString();
    }

    /** The setting's text, or null when it is unset or blank. */
    public static String getOptionalString(ConfigKeys.Key key) {
        String value = getString(key);
        return value == null || value.trim().isEmpty() ? null : value;
    }
}
