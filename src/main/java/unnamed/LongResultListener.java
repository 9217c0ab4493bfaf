/*
 * A single callback that takes a primitive long, so values are never boxed.
 */
package unnamed;

public interface LongResultListener {
    /**
     * Receives one long result: a granted mask, a response value or a result code.
     */
    void onResult(long value);
}
