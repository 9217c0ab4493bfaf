/*
 * One method that switches an active state on or off, with the new state given as a boolean.
 */
package unnamed;

/** Something that can be switched on again once a posted step runs. */
public interface RefreshController {
    void setActive(boolean active);
}
