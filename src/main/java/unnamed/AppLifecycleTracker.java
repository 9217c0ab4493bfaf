/*
 * Counters and flags updated by other code. Both sent flags start true, as if pause and stop were
 * already sent before any activity starts.
 */
package unnamed;

import androidx.lifecycle.LifecycleRegistry;

/**
 * The app process's lifecycle: how many activities are started and resumed, and whether the
 * pause and stop events were sent.
 */
public class AppLifecycleTracker {
    public LifecycleRegistry registry;
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent = true;
    public boolean stopSent = true;
}
