package unnamed;

import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

/**
 * Listener adapter that dispatches an {@link android.view.View.OnClickListener#onClick(View)}.
 *
 * <ul>
 *   <li>{@code 0} — finishes the wrapped {@link ActionMode}.
 *   <li>{@code 1} — sends the clicked button's message, then the dismiss message.
 *   <li>{@code 2} — cancels the dialog if it closes on touch outside.
 *   <li>otherwise — collapses the toolbar's expanded action view.
 * </ul>
 */
public final class ClickDispatcher implements View.OnClickListener {
public final int action;
public final Object delegate;

public ClickDispatcher(int action, Object delegate) {
this.action = action;
this.delegate = delegate;
}

@Override
public void onClick(View v) {
    final int action = this.action;
  final Object delegate = this.delegate;
  switch (action) {
  case 0:
    ((ActionMode) delegate).finish();
    break;
   case 1: {
     var params = (AlertParams) delegate;
     Message m = null;
   // Only a button whose view matches and whose message is set sends anything. Message.obtain
   // copies the stored message, so the stored message can be sent again later.
   if (v == params.positiveView && params.positiveMessage != null) {
       m = Message.obtain(params.positiveMessage);
   } else if (v == params.negativeView && params.negativeMessage != null) {
     m = Message.obtain(params.negativeMessage);
   } else if (v == params.neutralView && params.neutralMessage != null) {
     m = Message.obtain(params.neutralMessage);
 }
   if (m != null) m.sendToTarget();
   // The dismiss message (what 1) is sent on every click, even when no button message was sent.
   params.handler.obtainMessage(1, params.dialog).sendToTarget();
   break;
}
  case 2: {
    final var dialog = (CancelableDialog) delegate;
    // Only a dialog that is cancelable and currently showing reacts.
    if (dialog.cancelable && dialog.isShowing()) {
      // Reads windowCloseOnTouchOutside from the theme once.
      if (!dialog.canceledOnTouchOutsideSet) {
        TypedArray array = dialog.getContext()
                .obtainStyledAttributes(new int[] {android.R.attr.windowCloseOnTouchOutside});
        // Defaults to true when the theme does not define the attribute.
        dialog.canceledOnTouchOutside = array.getBoolean(0, true);
        // The TypedArray must be recycled after reading.
        array.recycle();
        dialog.canceledOnTouchOutsideSet = true;
      }
      if (dialog.canceledOnTouchOutside) {
        dialog.cancel();
      }
    }
    break;
  }
   default:
       // Nothing happens when no presenter or no expanded item exists.
       ((Toolbar) delegate).collapseActionView();
       break;
}
}
}
