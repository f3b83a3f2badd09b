/*
 * One cold start is driven through AppDriver: the first screen must be SplashActivity and the
 * next, reached within 10000 ms, LoginActivity; the login screen's class name, its texts and a
 * screenshot path named "start" are then printed.
 */
package net.belnelix.magicdisc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import net.belnelix.magicdisc.activity.LoginActivity;
import net.belnelix.magicdisc.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the launcher's splash runs out and, with nobody logged in, the login screen is up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startLandsOnLoginWithNoUser() throws Exception {
        AppDriver app = new AppDriver();
        assertEquals(SplashActivity.class, app.launch().getClass());
        // follow gets up to 10000 ms to reach the screen the splash leads to and returns that
        // activity, so the class check below sees the second screen and not the splash.
        Activity screen = app.follow(10000);
        assertEquals(LoginActivity.class, screen.getClass());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + AppDriver.texts(screen.getWindow().getDecorView()));
        System.out.println("PNG: " + AppDriver.screenshot(screen, "start"));
        // The driver is closed only here, after the output, so the screenshot is taken while the
        // login screen is still up.
        app.close();
    }
}
