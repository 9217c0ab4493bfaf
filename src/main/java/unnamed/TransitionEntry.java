/*
 * Pairs an entry with the scene applied for it; subclasses decide whether its transition is
 * enabled.
 */
package unnamed;

/** A transition entry: the entry it belongs to and the scene that was applied for it. */
public abstract class TransitionEntry {
    public final Object entryInfo;
    public final AnimationHolder appliedScene;

    public TransitionEntry(Object entryInfo, AnimationHolder appliedScene) {
        this.entryInfo = entryInfo;
        this.appliedScene = appliedScene;
    }

    public abstract boolean isTransitionEnabled();
}
