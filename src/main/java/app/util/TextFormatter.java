package app.util;

/**
 * Starts a label that the caller completes with append.
 */
public class TextFormatter {

    public static StringBuilder format(String text) {
        return new StringBuilder(text);
    }
}
