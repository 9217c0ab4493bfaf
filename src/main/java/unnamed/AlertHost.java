/*
 * Four public mutable fields set and read by other code. It has no methods.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/** A toolbar's window callback, whether its menu is ready, its title and its view. */
public class AlertHost {
    public Window.Callback callback;
    public boolean menuPrepared;
    public CharSequence title;
    public View view;
}
