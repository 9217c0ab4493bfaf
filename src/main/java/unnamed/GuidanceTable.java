/*
 * Static mappings over guidance numbers 1 to 6: encode turns a guidance into an array index, and
 * modeOf turns it into the fix offered. apply sets a view's final visibility or removes the view
 * from its parent.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers shared by the library copies, and the add sheet's guidance table: a guidance is a result
 * category of CompatUtils.categoryOf (1 none, 2 grant, 3 folder access, 4 install/update, 5 open
 * 1DM, 6 wait).
 */
public class GuidanceTable {
    /** Every guidance, at the index encode gives it. */
    public static final int[] VALUES = {1, 2, 3, 4, 5, 6};

    /** The index of a guidance in VALUES (saved state); 0 to 5. */
    public static int encode(int guidance) {
        // The offset of one keeps VALUES[encode(g)] equal to g; for example, guidance 4 encodes to
        // 3, and VALUES[3] is 4. Input is not range-checked, so 0 gives -1.
        return guidance - 1;
    }

    /** The fix a guidance offers: 1 grant, 2 pick a folder, 3 open 1DM, 4 install/update, 0 none. */
    public static int modeOf(int guidance) {
        // The modes do not follow guidance order: 5 maps to 3 and 4 maps to 4. Guidance 1,
        // guidance 6 and any unknown value give 0.
        switch (guidance) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 5:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Applies a final view state: 1 removes the view from its parent, 2 makes it visible, 3 gone,
     * 4 invisible.
     */
    public static void apply(View view, int state) {
        // Any other state leaves the view untouched.
        switch (state) {
            case 1:
                // A view with no parent, or with a parent that is not a ViewGroup, stays where it
                // is.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.setVisibility(View.GONE);
                break;
            case 4:
                view.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
