/*
 * Checks the splash screen's hand-off from the state freshApp leaves, with no user data or access
 * token set: after two seconds it must open the login screen, and a splash destroyed before then
 * must open nothing.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.next;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.freshApp();
    }

    @After
    public void tearDown() {
        StandIns.closeApp();
    }

    @Test
    public void withNoRememberedSessionTheSplashOpensTheLogin() {
        SplashActivity splash = start(SplashActivity.class);
        // Advances the paused main looper's clock by two seconds so the splash's delayed work
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // next asserts that an intent was started and builds that activity as the system would.
        Activity login = next(splash);

        assertEquals(LoginActivity.class, login.getClass());
        assertNotNull(login.findViewById(R.id.email));
        assertNotNull(login.findViewById(R.id.password));

        // A splash left before its time opens nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Null means the destroyed splash never started another screen.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
