/*
 * Runs a posted delivery by kind: only kind 10 acts, and other kinds do nothing.
 */
package unnamed;

import androidx.core.util.Consumer;

/** Posts a result back. Kind 10 hands {@code result} to a {@link Consumer}. */
public class ProgressCallback implements Runnable {
    public final int kind;
    public final Object target;
    public final Object result;
    public final boolean flag;

    public ProgressCallback(int kind, Object target, Object result, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.result = result;
        this.flag = flag;
    }

    @Override
    public void run() {
        // For kind 10, target must be an AndroidX Consumer, or the cast throws ClassCastException;
        // flag plays no part in run.
        if (kind == 10) {
            ((Consumer) target).accept(result);
        }
    }
}
