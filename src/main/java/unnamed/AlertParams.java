/*
 * Public mutable fields, one view and one message per button, with the dialog and its handler. It
 * has no methods of its own.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/** An alert dialog's buttons: their views, the messages they send, and the dialog's handler. */
public class AlertParams {
    public DialogInterface dialog;
    public View positiveView;
    public View negativeView;
    public View neutralView;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;
    public Handler handler;
}
