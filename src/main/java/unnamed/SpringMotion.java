/*
 * Holds one spring animation's state: the spring, the current value and velocity, a pending
 * target, run flags and end listeners. Each thread gets its own FrameScheduler from the
 * ThreadLocal.
 */
package unnamed;

import java.util.ArrayList;

/** A running spring animation of one value, stepped each frame by its thread's {@link FrameScheduler}. */
public abstract class SpringMotion {
    public static final ThreadLocal<FrameScheduler> SCHEDULERS = ThreadLocal.withInitial(FrameScheduler::new);

    public SpringParams spring;
    public float value;
    public float velocity;
    // Float.MAX_VALUE: no pending target.
    public float pendingPosition = Float.MAX_VALUE;
    public long lastFrameTime;
    public boolean skipToEnd;
    public boolean running;
    public boolean started;
    public final ArrayList<AnimationEnd> endListeners = new ArrayList<>();

    public abstract void setPropertyValue(float value);

    public static FrameScheduler getScheduler() {
        // The first call on a thread creates that thread's scheduler; later calls on the same
        // thread return it.
        return SCHEDULERS.get();
    }
}
