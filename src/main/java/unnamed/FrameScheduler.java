/*
 * A plain state bundle. The constructor stores the instance in owner, so a frame can find the
 * scheduler it belongs to. The other holders start empty, and durationScale starts at 1, which
 * leaves durations unscaled.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

/**
 * Per-thread state of the running spring motions: the motions, their start delays, the duration
 * scale, and the frame callback that steps them. {@code owner} holds the scheduler a frame runs.
 */
public class FrameScheduler {
    public final ArrayList<SpringMotion> callbacks = new ArrayList<>();
    public final SimpleArrayMap<SpringMotion, Long> delays = new SimpleArrayMap<>();
    public final ValueHolder owner = new ValueHolder();
    public final ValueHolder choreographerHolder = new ValueHolder();
    public final ValueHolder scaleListenerHolder = new ValueHolder();
    public float durationScale = 1.0F;
    public boolean listDirty;
    public Runnable frameRunnable;

    public FrameScheduler() {
        owner.value = this;
    }
}
