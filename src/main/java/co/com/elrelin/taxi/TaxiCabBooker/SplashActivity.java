/*
 * Opens the shared web socket connection if it is not already open, shows the splash layout, and
 * from onPostCreate schedules hide() 2000 ms later on the main-thread handler. hide() then starts
 * MainActivity when AppSettings reports an authenticated user, or LoginActivity otherwise, and
 * finishes the splash.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketFactory;

public class SplashActivity extends AppCompatActivity {

    private final static int HIDE_DELAY_MILLIS = 2000;

    private Intent mNextIntent = null;
    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MakeConnection is only called when the shared client reports itself closed, so
        // recreating the splash does not call it again.
        if (!WebSocketFactory.getInstance().getmWebSocketClient().isOpen()) {
            System.out.println("se crea conection");
            WebSocketFactory.getInstance().MakeConnection();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delayedHide(HIDE_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Left or recreated before its time, this splash opens nothing.
        mHideHandler.removeCallbacks(mHideRunnable);
        super.onDestroy();
    }

    private void delayedHide(int delayMillis) {
        // Removing first keeps a single pending hide: two calls to delayedHide still run hide
        // once, at the later deadline.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    private void hide() {

        //Determina si la aplicación continúa con login o se pasa a la pantalla principal, basandose si existe información del usuario
        if (AppSettings.isUserAuthenticated())
        {
            mNextIntent = new Intent(this,MainActivity.class);
        }
        else {
            mNextIntent = new Intent(this,LoginActivity.class);
        }
        // finish() removes the splash from the back stack, so Back from the next screen does not
        // return here.
        startActivity(mNextIntent);
        finish();
    }

}
