/*
 * Maps the checked radio id back to an order string through two parallel arrays, then updates both
 * the running app and the saved preference.
 */
package unnamed;

import android.content.Context;
import android.widget.RadioGroup;

import idm.internet.download.manager.sdk.demo.SettingsActivity;

/**
 * The settings screen's order choice: the checked button's order becomes the app's order and is
 * saved as "order" in the prefs "demo", which the app reads back at start.
 */
public final class OrderChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public OrderChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        SettingsActivity activity = this.activity;
        // ORDER_IDS and ORDER_VALUES are parallel, with index i of one matching index i of the
        // other, so both must keep the same length and order.
        for (int i = 0; i < SettingsActivity.ORDER_IDS.length; i++) {
            if (SettingsActivity.ORDER_IDS[i] == checkedId) {
                String order = SettingsActivity.ORDER_VALUES[i];
                activity.app.preferredOrder = order;
                // The in-memory field is set first, so the running app uses the new order at once;
                // apply then writes the preference to disk asynchronously.
                activity.app.getSharedPreferences("demo", Context.MODE_PRIVATE).edit().putString("order", order).apply();
                // Stops at the first match, so a checked id that is not in ORDER_IDS changes
                // nothing.
                return;
            }
        }
    }
}
