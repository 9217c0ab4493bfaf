package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.ActionMenuItem;

/**
 * Forwards a click as a menu selection with feature id 0, only when a callback exists and the host
 * has its menu prepared.
 */
public final class MenuItemClickListener implements View.OnClickListener {
    public final ActionMenuItem menuItem;
    public final AlertHost source;

    @Override
    public final void onClick(View view) {
        AlertHost host= source;
        Window.Callback callback= host.callback;
        if (callback != null && host.menuPrepared) {
            callback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
        }
    }

    public MenuItemClickListener(AlertHost alertHost) {
        this.source = alertHost;
        CharSequence charSequence = alertHost.title;
        Context context = alertHost.view.getContext();
        // Built once from the title at construction, so later title changes are not reflected.
        this.menuItem = new ActionMenuItem(context, 0, android.R.id.home, 0, 0, charSequence);
    }
}
