/*
 * Runs the runnable once on the next display frame and ignores the frame time;
 * Choreographer.getInstance needs a Looper thread.
 */
package unnamed;

import android.view.Choreographer;

public abstract class ChoreographerHelper {
    public static void postFrame(Runnable runnable) {
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> runnable.run());
    }
}
