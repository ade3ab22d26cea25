/*
 * Checks the splash screen's timing with a paused choreographer whose frames come every 10 ms of
 * looper time. The test advances the clock in 10 ms steps so the animation's frame callbacks run,
 * and shows that back is swallowed and that AppActivity starts between 1.8 and 2.1 seconds.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    /** Lets the clock pass frame by frame, as the splash's animation needs. */
    static void pass(long millis) {
        // Each step matches the 10 ms frame delay set by the test. For example, 1800 gives 180
        // steps, and a value that is not a multiple of 10 rounds up to the next step.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void splashSwallowsBackThenOpensAppActivityAfterTwoSeconds() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // A return of true shows the splash consumes the back key instead of closing.
        assertTrue(logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        pass(1800);
        assertFalse(logo.isFinishing());
        assertNull(shadowOf(logo).getNextStartedActivity());
        // By 2100 ms the start of AppActivity has been recorded and the splash is finishing.
        pass(300);
        assertEquals(AppActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }
}
