package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** Helpers shared by the library copies. */
public class GuidanceTable {
    /**
     * Applies a final view state: 1 removes the view from its parent, 2 makes it visible, 3 gone,
     * 4 invisible.
     */
    public static void apply(View view, int state) {
        switch (state) {
            case 1:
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

    public static String concat(String text, int value) {
        return text + value;
    }
}
