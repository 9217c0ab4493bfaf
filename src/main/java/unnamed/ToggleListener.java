/*
 * Applies a settings switch change; only kind 1 has any effect.
 */
package unnamed;

import android.content.Context;
import android.widget.CompoundButton;

import idm.internet.download.manager.sdk.demo.SettingsActivity;

/**
 * A settings switch; kind 1 is the debug log: it turns the log on or off, saves it as "log" in
 * the prefs "demo" and shows the log again.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final int kind;

    public ToggleListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (kind == 1) {
            SettingsActivity activity = this.activity;
            // Logging follows the switch at once, while apply writes the preference in the
            // background.
            activity.app.store.enabled = isChecked;
            // This key is what a later start reads back into store.enabled, as AppStartTest
            // checks.
            activity.app.getSharedPreferences("demo", Context.MODE_PRIVATE).edit().putBoolean("log", isChecked).apply();
            activity.refreshLog();
        }
    }
}
