/*
 * Mutable pair of a value and a velocity, with no logic, set directly.
 */
package unnamed;

/** A spring's value and velocity after one step. */
public class MotionState {
    public float value;
    public float velocity;
}
