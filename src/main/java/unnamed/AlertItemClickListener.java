package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the clicked position to the builder's listener and dismisses the dialog unless the
 * builder keeps it open.
 */
public final class AlertItemClickListener implements AdapterView.OnItemClickListener {
  public final AlertBuilder builder;
  public final AlertParams dialog;

  public AlertItemClickListener(AlertBuilder builder, AlertParams dialog) {
    this.builder = builder;
    this.dialog = dialog;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    final var builder = this.builder;
    // The listener runs before any dismiss and must be non-null. When keepDialogOpen is set, the
    // dialog stays showing.
    builder.listener.onClick(this.dialog.dialog, position);
    if (!builder.keepDialogOpen) this.dialog.dialog.dismiss();
  }
}
