/*
 * A callback run against a view; it returns true when it handled the action.
 */
package unnamed;

import android.view.View;

/** What a custom accessibility action does; returns whether it handled the action. */
public interface ViewCommand {
    boolean perform(View view);
}
