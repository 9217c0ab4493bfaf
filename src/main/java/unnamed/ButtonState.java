/*
 * Holds the elevation settings and the parent's absolute elevation together.
 */
package unnamed;

/** Elevation state of a {@link ButtonDrawable}. */
public class ButtonState {
    public ElevationSettings elevationSettings;
    public float parentAbsoluteElevation;
}
