/*
 * Adapts a Runnable to Choreographer's frame callback. doFrame ignores both the frame time and
 * kind and runs the Runnable once for each time it is posted.
 */
package unnamed;

import android.view.Choreographer;

/** Runs a runnable on the next frame. */
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final Runnable runnable;
    public final int kind;

    public FrameCallbackAdapter(Runnable runnable, int kind) {
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        runnable.run();
    }
}
