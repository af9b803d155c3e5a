package co.com.elrelin.taxi.TaxiCabBooker;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the stand-ins on loopback, the app pointed at them, then the
 * launcher activity, SplashActivity; prints the screen it reaches. Not a test: the README's start
 * command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        StandIns.freshApp();
        System.out.println("Backend stand-in: " + StandIns.backend.getUrl() + ", Maps web services stand-in: " + StandIns.maps.getBaseUrl());
        Activity splash = StandIns.start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity screen = StandIns.next(splash);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView());
        StandIns.closeApp();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
