/*
 * Prints what the first screen shows after the same settle condition that MainActivityTest waits
 * for: the status title, the access line and button if visible, each laid-out row's title and
 * detail, and the empty view's text if visible. Nothing is asserted; the output goes to standard
 * output.
 */
package idm.internet.download.manager.sdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), not a test: runs the app as Android would under Robolectric, with
 * the stand-in host installed, and prints what the first screen shows once its status settled.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDemo {
    @Test
    public void start() {
        // Starts from a fresh scheduler and a current host with no grants or downloads.
        Screens.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.status_title);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        Screens.waitFor(() -> !title.getText().toString().equals(main.getString(R.string.status_checking)) && !refresh.isRefreshing());
        // An extra 100 ms of looper time lets the list's posted updates run before its children
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("Status: " + title.getText());
        print("Access: ", main.findViewById(R.id.status_access));
        print("Button: ", main.findViewById(R.id.status_action));
        ViewGroup list = main.findViewById(R.id.list);
        // Only rows the RecyclerView has laid out are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Row: " + ((TextView) row.findViewById(R.id.title)).getText() + " · " + ((TextView) row.findViewById(R.id.detail)).getText());
        }
        print("List: ", main.findViewById(R.id.empty));
    }

    static void print(String label, TextView view) {
        // Hidden views print nothing, so a missing line means that view was not visible.
        if (view.getVisibility() == View.VISIBLE) System.out.println(label + view.getText());
    }
}
