/*
 * Tests two library pieces the app keeps. A test Spring whose step halves the distance to its
 * target is registered with the shared FrameScheduler. The scheduler's frame runnable steps every
 * registered motion, ends those that settle, calls their end listeners and drops them. Later
 * frames come through the main looper's Choreographer. MenuPopupHelper is checked to choose
 * CascadingMenuPopup on a wide screen and StandardMenuPopup on a narrow one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library copies the app keeps: the spring frame step and the menu popup's choice. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {
    /** A spring whose step halves the distance to its target; it settles within 1 of it. */
    static final class Spring extends SpringMotion {
        /**
         * The last value the motion set, read by the asserts.
         */
        float shown;

        Spring(float value, float target) {
            this.value = value;
            lastFrameTime = 1L;
            spring = new SpringParams() {
                @Override
                public MotionState update(float value, float velocity, long deltaT) {
                    MotionState state = new MotionState();
                    // From 4.5 toward 5 one step gives 4.75; from 0 toward 100 it gives 50. The
                    // velocity stays at MotionState's default.
                    state.value = (value + (float) finalPosition) / 2;
                    return state;
                }
            };
            spring.finalPosition = target;
            // With both thresholds at 1, a step that lands within 1 of the target ends the motion
            // at the target.
            spring.valueThreshold = 1;
            spring.velocityThreshold = 1;
        }

        @Override
        public void setPropertyValue(float value) {
            shown = value;
        }
    }

    @Test
    public void aFinishedSpringTellsItsListenersAndTheOthersGoOn() {
        FrameScheduler scheduler = SpringMotion.getScheduler();
        scheduler.choreographerHolder.value = Choreographer.getInstance();
        // The Choreographer and frame runnable are set by hand, so the single run below steps both
        // motions in one frame.
        scheduler.frameRunnable = new DispatchRunnable(3, scheduler);
        Spring settling = new Spring(4.5F, 5F);
        Spring moving = new Spring(0F, 100F);
        ArrayList<SpringMotion> ended = new ArrayList<>();
        settling.endListeners.add(ended::add);
        scheduler.callbacks.add(settling);
        scheduler.callbacks.add(moving);
        scheduler.frameRunnable.run();
        // 4.75 is within 1 of 5, so settling ends, shows exactly 5 and leaves the callbacks;
        // moving shows 50 and stays.
        assertEquals(Collections.singletonList(settling), ended);
        assertEquals(5F, settling.shown, 0F);
        assertEquals(50F, moving.shown, 0F);
        assertEquals(Collections.singletonList(moving), scheduler.callbacks);
        // Later frames step the motion that is still running until it settles too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100F, moving.shown, 0F);
        assertTrue(scheduler.callbacks.isEmpty());
    }

    @Test
    public void theCascadingMenuIsForWideScreensOnly() {
        Context context = RuntimeEnvironment.getApplication();
        MenuBuilder menu = new MenuBuilder(context);
        // The screen is 800dp wide for the first helper and 320dp wide for the second.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        MenuPopupHelper wide = new MenuPopupHelper(context, menu, new View(context), false, 0, 0);
        assertTrue(wide.getPopup() instanceof CascadingMenuPopup);
        assertSame(menu, wide.getPopup().menu);
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        MenuPopupHelper narrow = new MenuPopupHelper(context, menu, new View(context), false, 0, 0);
        assertTrue(narrow.getPopup() instanceof StandardMenuPopup);
    }
}
