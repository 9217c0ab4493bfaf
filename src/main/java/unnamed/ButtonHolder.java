/*
 * Mutable pair linking a drawable to its button and its last applied shift.
 */
package unnamed;

/** The button a {@link ButtonDrawable} belongs to, and the optical centre shift last applied to it. */
public class ButtonHolder {
    public Object button;
    public int opticalCenterShift;
}
