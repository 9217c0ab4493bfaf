package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Forwards a click as a menu selection with feature id 0, only when a callback exists and the host
 * is enabled.
 */
public final class MenuItemClickListener implements View.OnClickListener {
    public final StubMenuItem menuItem;
    public final AlertHost source;

    @Override
    public final void onClick(View view) {
        AlertHost host= source;
        Window.Callback callback= host.callback;
        if (callback != null && host.enabled) {
            callback.onMenuItemSelected(0, menuItem);
        }
    }

    public MenuItemClickListener(AlertHost alertHost) {
        this.source = alertHost;
        CharSequence charSequence = alertHost.title;
        Context context = alertHost.view.getContext();
        // Built once from the title at construction, so later title changes are not reflected.
        StubMenuItem item = new StubMenuItem();
        item.flags = 4096;
        item.numericModifiers = 4096;
        item.icon = null;
        item.iconTint = null;
        item.tinted = false;
        item.checkable = false;
        item.itemFlags = 16;
        item.context = context;
        item.title = charSequence;
        this.menuItem = item;
    }
}
