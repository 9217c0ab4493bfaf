/*
 * Mutable slot for one Runnable; callers set it and clear it back to null.
 */
package unnamed;

/** Holds a task to run once, later; null when none is pending. */
public class DeferredRunner {
    public Runnable pending;
}
