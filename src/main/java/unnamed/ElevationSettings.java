/*
 * A single mutable flag that is false until it is set.
 */
package unnamed;

/** Whether a drawable tints itself by its elevation. */
public class ElevationSettings {
    public boolean enabled;
}
