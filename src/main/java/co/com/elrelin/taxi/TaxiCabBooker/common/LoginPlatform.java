/*
 * Lists the three sign-in sources the app distinguishes.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

public enum LoginPlatform {
    SERVER, GOOGLE_PLUS, FACEBOOK
}
