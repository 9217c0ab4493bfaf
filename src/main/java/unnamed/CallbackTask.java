/*
 * Runnable that hands one fixed Result to a CompletionCallback when run, so the delivery can be
 * posted to another thread.
 */
package unnamed;

/** Posts a Result to a CompletionCallback. */
public final class CallbackTask implements Runnable {
    public final CompletionCallback callback;
    public final Result result;
    public final int kind;

    public CallbackTask(CompletionCallback callback, Result result, int kind) {
        this.callback = callback;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        callback.onComplete(result);
    }
}
