/*
 * Follows the start-up chain: LaunchActivity must finish and start Splash, and Splash, built from
 * that intent and given two seconds of looper time, must start StartActivity and finish too.
 */
package com.cyletia.PhotoMotionAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start: the launcher opens the splash screen, which opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherReachesTheHomeScreenThroughTheSplash() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launch.isFinishing());
        Intent splash = shadowOf(launch).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());

        Splash screen = Robolectric.buildActivity(Splash.class, splash).setup().get();
        // Splash starts home only from posted work, so the looper is advanced before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
