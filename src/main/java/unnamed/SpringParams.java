/*
 * Callers set the final position and both thresholds as plain fields; subclasses supply the step
 * in update.
 */
package unnamed;

/** A spring's target and settle thresholds; {@link #update} steps a value and velocity along it. */
public abstract class SpringParams {
    public double finalPosition;
    public double valueThreshold;
    public double velocityThreshold;

    public abstract MotionState update(float value, float velocity, long deltaT);
}
