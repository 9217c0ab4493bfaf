/*
 * Writes saved settings before the main screen exists, then starts the screen and waits until it
 * reports ready and has stopped refreshing. The test then checks that the app took the settings.
 */
package idm.internet.download.manager.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import idm.internet.download.manager.host.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app applies its saved settings, becomes ready and runs what the launcher screen queued. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void savedSettingsAreAppliedAndTheMainScreenConnects() {
        Screens.install();
        DemoApp app = (DemoApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before the activity starts.
        app.getSharedPreferences("demo", Context.MODE_PRIVATE).edit().putString("order", "1dm").putBoolean("log", true).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> Screens.text(activity, R.id.status_title).equals(activity.getString(R.string.status_ready))
                && !activity.refreshLayout.isRefreshing());
        assertTrue(app.ready);
        assertEquals("1dm", app.preferredOrder);
        assertTrue(app.store.enabled);
        assertEquals(StandInHost.ONE, activity.observedTask.packageNames[0]);
        // A saved order of 1dm leaves exactly one target package, StandInHost.ONE.
        assertEquals(1, activity.observedTask.packageNames.length);
    }
}
