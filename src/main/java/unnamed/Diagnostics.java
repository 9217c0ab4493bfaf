/*
 * Static helpers that always throw: IllegalArgumentException with the message, or
 * UnsupportedOperationException without one.
 */
package unnamed;

/** Throws for the library copies; the callers return after it only to satisfy the compiler. */
public final class Diagnostics {
    public static void reportError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportUnsupported() {
        throw new UnsupportedOperationException();
    }
}
