/*
 * A mutable bag of track settings; isElongating is its only logic.
 */
package unnamed;

/** Sizes and shape of a progress indicator's track. */
public class IndicatorConfig {
    public int indicatorSize;
    public int spacing;
    public int selectedStep;
    public int unselectedStep;
    public boolean roundedCaps;
    public float cornerFraction;
    public int currentPosition;
    public int lastPosition;

    /** The track is a wave when the step (wavelength) of the given mode is positive. */
    public boolean isElongating(boolean selected) {
        // With selectedStep 12 and unselectedStep 0, this returns true for the selected mode and
        // false otherwise; a zero or negative step means a straight track.
        return (selected ? selectedStep : unselectedStep) > 0;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getLastPosition() {
        return lastPosition;
    }
}
