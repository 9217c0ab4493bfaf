package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import idm.internet.download.manager.sdk.demo.R;

/**
* Presents a menu as a popup anchored to another view.
*/
public class MenuPopupHelper {
   public final Context context;
   public final MenuBuilder menu;
   public final boolean hasOverflow;
   public final int popupStyleAttr;

   public View anchorView;

   public MenuPresenter.Callback presenterCallback;
   public MenuPopup popup;
   public PopupWindow.OnDismissListener onDismissListener;
   public boolean forceShowIcon;
   public int gravity = Gravity.START;

   /**
    * Dismiss listener given to every popup this helper creates.
    */
   public final PopupListener popupDismissHandler = new PopupListener(this);

   /**
    * Construct a new MenuPopupHelper that is anchored to a view.
    *
    * @param context Parent context for context-specific resources
    * @param menu The menu to show in the popup
    * @param anchorView View to anchor the popup to
    * @param overflowOnly Passed on to the created popup
    * @param popupStyleAttr Passed on to the created popup
    * @param popupStyleRes Not used
    */
   public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly,
        int popupStyleAttr, int popupStyleRes) {
     this.context = context;
     this.menu = menu;

     this.anchorView = anchorView;
     this.hasOverflow = overflowOnly;
     this.popupStyleAttr = popupStyleAttr;
 }

    /**
     * @return The current popup, and create one if necessary
     */
   @SuppressWarnings({"ConstantConditions", "SuspiciousNameCombination"})
    public final MenuPopup getPopup() {
    // The popup is built once and reused until onDismiss clears it, so the next call builds a new
    // one.
    if (this.popup == null) {
         Context context = this.context;

         final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
         final Display display = windowManager.getDefaultDisplay();
         final Point displaySize = new Point();

         display.getRealSize(displaySize);

         // The shorter display side is used, so rotating the device does not change which popup
         // class is picked. For example, a 1080x2340 display gives 1080.
         final int smallestWidth = Math.min(displaySize.x, displaySize.y);
         final int minSmallestWidth = context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width);
         MenuPopup result;

       if (smallestWidth < minSmallestWidth) {
         result = new StandardMenuPopup(context, this.anchorView, this.popupStyleAttr, this.hasOverflow);
       } else {
         result = new CascadingMenuPopup(context, this.menu, this.anchorView, this.popupStyleAttr, this.hasOverflow);
         }

       // These settings are copied into the popup only when it is created. Changing gravity,
       // forceShowIcon or the callback later does not reach a popup that already exists.
       result.setMenu(this.menu);
       result.setOnDismissListener(this.popupDismissHandler);
       result.setAnchorView(this.anchorView);
       result.setCallback(this.presenterCallback);
       result.setForceShowIcon(this.forceShowIcon);
       result.setGravity(this.gravity);

       this.popup = result;
     }

     return this.popup;
    }

   /**
    * Returns false when no popup has been created yet.
    */
   public final boolean isShowing() {
    MenuPopup popup = this.popup;
     return popup != null && popup.isShowing();
  }

  /**
   * Clearing popup first means the listener below can call getPopup and get a fresh popup.
   */
  public void onDismiss() {
    this.popup = null;
     PopupWindow.OnDismissListener onDismissListener = this.onDismissListener;
     if (onDismissListener != null) {
       onDismissListener.onDismiss();
     }
   }

   public final void showPopup(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
     MenuPopup popup = getPopup();
     popup.setModal(showTitle);

     if (useOffsets) {
       final int gravity = Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection());
       // Gravity is resolved against the anchor's layout direction, so START under right-to-left
       // becomes RIGHT. In that case the offset moves left by the anchor's width.
       if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) xOffset -= this.anchorView.getWidth();

       popup.setHorizontalOffset(xOffset);
       popup.setVerticalOffset(yOffset);

       final float density = this.context.getResources().getDisplayMetrics().density;
       // Half of 48dp in pixels. At density 2.0 this is 48, so the epicenter is a 96px square
       // centred on the offset point.
       final int halfSize = (int) ((48 * density / 2));
       popup.epicenterBounds = new Rect(xOffset - halfSize, yOffset - halfSize, xOffset + halfSize, yOffset + halfSize);
       }

       popup.show();
     }
}
