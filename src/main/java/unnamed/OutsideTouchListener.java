/*
 * Touch listener on the view around a dialog. A touch inside the content bounds, offset by the
 * anchor's window position, is passed through by returning false. Any other touch is copied,
 * reshaped, handed to the dialog's onTouchEvent, and that call's result is returned. Before API 28
 * the copy becomes an ACTION_DOWN placed just beyond the touch slop.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog popup;
    public final int left;
    public final int top;
    /**
     * The scaled window touch slop, read once from the dialog's context.
     */
    public final int touchSlop;

    public OutsideTouchListener(Dialog popup, Rect anchorBoundsInWindow) {
        super();

        this.popup = popup;
        this.left = anchorBoundsInWindow.left;
        this.top = anchorBoundsInWindow.top;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(popup.getContext());
        this.touchSlop = viewConfiguration.getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View outsideView, MotionEvent motionEvent) {
        View contentView = outsideView.findViewById(android.R.id.content);

        // Assumes the touched view contains an android.R.id.content child, whose bounds are
        // shifted by the anchor's left and top.
        int l = left + contentView.getLeft();
        int r = l + contentView.getWidth();
        int t = top + contentView.getTop();
        int b = t + contentView.getHeight();
        RectF popupBounds = new RectF(l, t, r, b);

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        if (popupBounds.contains(x, y)) {
            // `motionEvent` is in the bounds of popup.
            return false;
        } else {
            MotionEvent outsideEvent = MotionEvent.obtain(motionEvent);
            int outsideAction;
            // A release outside the bounds becomes ACTION_OUTSIDE.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                outsideAction = MotionEvent.ACTION_OUTSIDE;
                outsideEvent.setAction(outsideAction);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                outsideAction = MotionEvent.ACTION_DOWN;
                outsideEvent.setAction(outsideAction);
                // -(slop + 1) puts the point outside the slop on both axes; for example, a slop of
                // 16 gives (-17, -17).
                float ox = (float) (-touchSlop - 1);
                float oy = ox;
                outsideEvent.setLocation(ox, oy);
            }
            outsideView.performClick();

            boolean handled = popup.onTouchEvent(outsideEvent);
            // The copy from obtain is recycled once the dialog has handled it.
            outsideEvent.recycle();
            return handled;
        }
    }
}
