/*
 * A single-method callback that receives the settled motion.
 */
package unnamed;

/** Told when a spring motion settles on its target; the motion holds its final value. */
public interface AnimationEnd {
    void onAnimationEnd(SpringMotion motion);
}
