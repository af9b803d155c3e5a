/*
 * Converts dp to pixels with the display density, dropping the fraction; for example, 10 dp at
 * density 1.5 gives 15.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    public static int dpToPixels(int dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
