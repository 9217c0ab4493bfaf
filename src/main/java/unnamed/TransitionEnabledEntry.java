/*
 * A TransitionEntry that always reports transitions as enabled, passing the entry info and scene
 * unchanged to the parent constructor.
 */
package unnamed;

public final class TransitionEnabledEntry extends TransitionEntry {
    public TransitionEnabledEntry(Object entryInfo, AnimationHolder appliedScene) {
        super(entryInfo, appliedScene);
    }

    @Override
    public final boolean isTransitionEnabled() {
        return true;
    }
}
