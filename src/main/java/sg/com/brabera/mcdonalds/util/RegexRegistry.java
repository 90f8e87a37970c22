/*
 * Hands out validation patterns by RegexKey through a switch; regex_email gives an anchored e-mail
 * pattern, and a key with no case throws IllegalArgumentException naming it.
 */
package sg.com.brabera.mcdonalds.util;

/**
 * The regular expressions the app validates input with.
 */
public final class RegexRegistry {

    public enum RegexKey {regex_email}

    private RegexRegistry() {
    }

    public static String getRegex(RegexKey key) {
        switch (key) {
            case regex_email:
                return "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
            default:
                throw new IllegalArgumentException(key.name());
        }
    }
}
