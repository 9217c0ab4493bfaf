/*
 * kind is fixed at construction, while the held object can be replaced.
 */
package unnamed;

/** Holds an animator, node provider or scene object, tagged with the kind of its maker. */
public class AnimationHolder {
    public final int kind;
    public Object animator;

    public AnimationHolder(int kind, Object animator) {
        this.kind = kind;
        this.animator = animator;
    }
}
