package idm.internet.download.manager.sdk.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import idm.internet.download.manager.host.StandInHost;

import java.util.function.BooleanSupplier;

import unnamed.OneDmScheduler;

/** What the screen tests share. */
public final class Screens {
    /** A fresh SDK scheduler (it outlives a test) and the stand-in host under ONE with the CURRENT version. */
    public static StandInHost install() {
        // The scheduler instance is static, so it is cleared here to stop one test from reusing
        // the scheduler left by an earlier one.
        OneDmScheduler.instance = null;
        return StandInHost.install();
    }

    /** Idles the main looper until the condition holds (the SDK, the host and the executors run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 4000 passes with a 5 ms sleep each, roughly 20 seconds plus idle time,
        // before the final assertion fails.
        for (int i = 0; i < 4000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    // The sleep happens only when idling did not satisfy the condition, which
                    // gives other threads time to post their results.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt is turned into a test failure.
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
