/*
 * Single-method callback, so lambdas and small classes can receive results.
 */
package unnamed;

/** Receives the final Result of one SDK request. */
public interface CompletionCallback {
    void onComplete(Result result);
}
