package idm.internet.download.manager.sdk.demo;

import static idm.internet.download.manager.sdk.demo.Screens.text;
import static idm.internet.download.manager.sdk.demo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import idm.internet.download.manager.host.StandInHost;

import unnamed.OneDmScheduler;

/** The settings screen against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    DemoApp app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // No host is installed here; each test installs the hosts it needs.
        OneDmScheduler.instance = null;
        app = (DemoApp) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("demo", Context.MODE_PRIVATE);
    }

    /** The chosen order is saved, read back at the next start and decides the host package. */
    @Test
    public void chosenOrderSurvivesRestartAndPicksTheHost() {
        StandInHost.install(StandInHost.PLUS, StandInHost.CURRENT);
        // Choosing 1DM-only saves "1dm" under "order" in the "demo" preferences.
        click(open().get(), R.id.order_1dm_only);
        assertEquals("1dm", prefs.getString("order", null));

        // A restart: the app starts from its defaults and applies the saved order once ready.
        app.preferredOrder = "default";
        // With these flags cleared, the next open() waits for the app to become ready again, and
        // the saved order is re-applied then.
        app.ready = false;
        app.drainScheduled = false;
        SettingsActivity activity = open().get();
        assertEquals("1dm", app.preferredOrder);
        assertEquals(R.id.order_1dm_only, activity.orderGroup.getCheckedRadioButtonId());
        // Only PLUS is installed, so the 1DM-only order answers code 200. Switching to Plus-only
        // answers OK (0).
        assertEquals("Callback: 1DM is not installed (200)", lineAfter(activity, R.id.availability_ask));
        click(activity, R.id.order_plus_only);
        assertEquals("Callback: OK (0)", lineAfter(activity, R.id.availability_ask));
    }

    /** Ask and check now show the availability of the chosen order's host. */
    @Test
    public void askAndCheckNowShowTheAvailability() {
        SettingsActivity activity = open().get();
        assertEquals("Check now: 1DM is not installed (200)", lineAfter(activity, R.id.availability_now));
        StandInHost.install(StandInHost.ONE, StandInHost.OLD);
        // ONE in its OLD version answers 201. Once a current PLUS is added, Check now answers OK
        // even though ONE is still old.
        assertEquals("Callback: 1DM needs an update (201)", lineAfter(activity, R.id.availability_ask));
        StandInHost.install(StandInHost.PLUS, StandInHost.CURRENT);
        assertEquals("Check now: OK (0)", lineAfter(activity, R.id.availability_now));
    }

    /** Prompt opens the host app of the chosen order. */
    @Test
    public void promptOpensTheHostApp() {
        StandInHost.install(StandInHost.PLUS, StandInHost.CURRENT);
        // With both hosts current and 1DM first, the prompt starts an activity in the ONE package.
        StandInHost.install(StandInHost.ONE, StandInHost.CURRENT);
        SettingsActivity activity = open().get();
        click(activity, R.id.order_1dm_first);
        click(activity, R.id.prompt);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StandInHost.ONE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /** With the log on, operations add time-stamped lines newest first; clear and off. */
    @Test
    public void logShowsOperationsNewestFirst() {
        SettingsActivity activity = open().get();
        assertEquals(activity.getString(R.string.log_off), text(activity, R.id.log_lines));
        click(activity, R.id.log_switch);
        assertTrue(prefs.getBoolean("log", false));
        assertEquals(activity.getString(R.string.log_empty), text(activity, R.id.log_lines));

        // With no host, the ask is logged as 200; after ONE is installed, it is logged as 0.
        // Newest first puts the 0 line on top, and each line starts with an H:MM or HH:MM time
        // followed by two spaces.
        lineAfter(activity, R.id.availability_ask);
        StandInHost.install(StandInHost.ONE, StandInHost.CURRENT);
        lineAfter(activity, R.id.availability_ask);
        String[] lines = text(activity, R.id.log_lines).split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("\\d{1,2}:\\d{2}.*  Availability: 0"));
        assertTrue(lines[1], lines[1].matches("\\d{1,2}:\\d{2}.*  Availability: 200"));

        // Clear empties the log but leaves it on. Turning the switch off saves false and shows the
        // off text.
        click(activity, R.id.log_clear);
        assertEquals(activity.getString(R.string.log_empty), text(activity, R.id.log_lines));
        click(activity, R.id.log_switch);
        assertFalse(prefs.getBoolean("log", true));
        assertEquals(activity.getString(R.string.log_off), text(activity, R.id.log_lines));
    }

    /** Lines logged while the screen was away show when it is back: the last 200, newest first. */
    @Test
    public void logKeepsTheLast200Lines() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();
        click(activity, R.id.log_switch);
        controller.pause().stop();
        for (int i = 0; i < 205; i++) {
            app.store.log("line " + i);
        }
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        String[] lines = text(activity, R.id.log_lines).split("\n");
        assertEquals(200, lines.length);
        assertTrue(lines[0].endsWith("  line 204"));
        assertTrue(lines[199].endsWith("  line 5"));
    }

    /** A check that ends after the screen stopped leaves the line alone. */
    @Test
    public void lateCheckIsDropped() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();
        // Stopped before the main looper runs again, so the answer can only come after the stop.
        activity.findViewById(R.id.availability_now).performClick();
        controller.pause().stop();
        // Waits on an empty task in the worker executor, then idles the looper so any answer the
        // check posted runs after the stop. The line still shows the asking text, so that answer
        // left it alone.
        app.workerExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.availability_asking), text(activity, R.id.availability));
    }

    ActivityController<SettingsActivity> open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Tests act only once the app reports ready, which is when the saved order is applied.
        waitFor(() -> app.ready);
        return controller;
    }

    static void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so work posted by the click handler runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and waits for the availability line that answers it. */
    static String lineAfter(SettingsActivity activity, int button) {
        click(activity, button);
        String asking = activity.getString(R.string.availability_asking);
        waitFor(() -> !text(activity, R.id.availability).equals(asking));
        // The extra idle lets updates posted after the availability text, such as log lines, run
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, R.id.availability);
    }
}
