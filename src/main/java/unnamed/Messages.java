/*
 * Appends the code directly after the text with no separator, so ("E", 7) gives "E7".
 */
package unnamed;

/** Text helpers. */
public final class Messages {
    public static String formatCode(String text, int code) {
        return text + code;
    }
}
