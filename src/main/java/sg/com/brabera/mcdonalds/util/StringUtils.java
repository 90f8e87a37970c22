package sg.com.brabera.mcdonalds.util;

import sg.com.brabera.mcdonalds.service.ServiceException;

/**
 * Text helpers shared by the validators and screens.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * All three counters throw on a null value. They count UTF-16 chars, so a surrogate pair
     * counts as neither case nor digit.
     */
    public static int countUppercase(String value) {
        return (int) value.chars().filter(Character::isUpperCase).count();
    }

    public static int countLowercase(String value) {
        return (int) value.chars().filter(Character::isLowerCase).count();
    }

    public static int countDigits(String value) {
        return (int) value.chars().filter(Character::isDigit).count();
    }

    /**
     * Whitespace-only counts as empty, so "  " is empty, like null.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The server's message for the error, or its code when it sent none. */
    public static String getErrorMessage(ServiceException error) {
        // A message of only spaces also falls back to "Error " followed by the code.
        return isEmpty(error.getMessage()) ? "Error " + error.getErrorCode() : error.getMessage();
    }

    /** A screen title with each word capitalized. */
    public static String formatTitle(String title) {
        // Raises only the first char after whitespace and leaves the rest as they are, so "my
        // PROFILE" becomes "My PROFILE". A null title throws.
        StringBuilder formatted = new StringBuilder(title.length());
        boolean wordStart = true;
        for (char c : title.toCharArray()) {
            formatted.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return formatted.toString();
    }
}
