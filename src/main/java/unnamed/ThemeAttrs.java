/*
 * Holds three constant int arrays of attribute resource ids, exposed as static fields for lookup.
 */
package unnamed;

public abstract class ThemeAttrs {
    public static final int[] coordinatorLayoutAttrs = {2130903714, 2130904149};
    public static final int[] coordinatorLayoutParamsAttrs = {16842931, 2130903729, 2130903730, 2130903731, 2130903780, 2130903790, 2130903791};
    public static final int[] swipeRefreshLayoutAttrs = {2130904172};
}
