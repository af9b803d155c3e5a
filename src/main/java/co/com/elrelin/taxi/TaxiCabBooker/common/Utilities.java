package co.com.elrelin.taxi.TaxiCabBooker.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import co.com.elrelin.taxi.TaxiCabBooker.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    public static boolean IsNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String GetBuildSerial() {
        return Build.SERIAL;
    }

    /**
     * The custom file name with %SER replaced by the build serial and %DATE by today's date.
     */
    public static String GetFormattedCustomFileName(String customFileName) {
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return customFileName.replace("%SER", GetBuildSerial()).replace("%DATE", date);
    }

    /**
     * The given time in milliseconds, written in UTC.
     */
    public static String GetCurrentUTCTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }

    public static void PlayInstaCarNotification(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * A positive number drawn from a generator seeded with the given value and the current time.
     */
    public static long getRandomFromSeed(long seed) {
        return Math.abs(new Random(seed ^ System.nanoTime()).nextLong() % Long.MAX_VALUE);
    }

    /**
     * The authentication message: the user name and password hash kept in the settings.
     */
    public static JSONObject getAuthenticationObject() {
        JSONObject authentication = new JSONObject();
        try {
            authentication.put("className", "co.com.elrelin.taxi.dto.auth.UserAuthenticationRqst");
            authentication.put("msgVer", 1);
            authentication.put("userName", AppSettings.getUserSession());
            authentication.put("userPassword", AppSettings.getPasswordHash());
            authentication.put("clientPlatform", "ANDROID");
            authentication.put("appVersion", BuildConfig.VERSION_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authentication;
    }
}
