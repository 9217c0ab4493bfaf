/*
 * Pairs an abstract getter and setter of a float on any object, which subclasses implement, with a
 * static map from result category to label string resource.
 */
package unnamed;

import idm.internet.download.manager.sdk.demo.R;

/** A float value of an object that can be read and animated, plus a label lookup. */
public abstract class FloatProperty {
    public abstract float getComponentValue(Object object);

    public abstract void setComponentValue(Object object, float value);

    /**
     * The button label for a result category of CompatUtils.categoryOf: 2 grant, 3 folder access,
     * 4 install or update, 5 open 1DM; 1 and 6 offer no action.
     */
    public static int labelFor(int category) {
        switch (category) {
            case 2:
                return R.string.grant;
            case 3:
                return R.string.folder_access;
            case 4:
                return R.string.install_update;
            case 5:
                return R.string.open_1dm;
            // Values outside 1 to 6 also land here; for example, labelFor(0) returns
            // R.string.no_action.
            default:
                return R.string.no_action;
        }
    }
}
