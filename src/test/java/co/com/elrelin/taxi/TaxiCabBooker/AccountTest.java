/*
 * Drives the login, splash, sign-up, password-restore and logout screens under Robolectric against
 * the backend object from StandIns, checking both what each screen shows and which requests the
 * backend received. Each test starts with StandIns.freshApp() and ends with closeApp(); nicknames
 * and e-mails are made unique with newAccount or System.nanoTime(), and request counts are taken
 * before acting, so the checks hold even when the backend already holds earlier data. Asynchronous
 * outcomes are waited for with await on a visible effect, such as a field error or a started
 * activity, before asserting.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;

import com.facebook.FacebookLoginStandInActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInStandInActivity;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.answer;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.await;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.backend;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.click;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.next;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.shown;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.start;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens, each against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        StandIns.freshApp();
    }

    @After
    public void tearDown() {
        StandIns.closeApp();
    }

    /**
     * Returns the error text a TextView shows, or null when none is set; the await conditions rely
     * on null meaning the screen has not reacted yet.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * idleFor runs the main looper's tasks due within two seconds without real waiting, giving the
     * splash time to start its next screen before next() reads it.
     */
    private static Activity splashNext() {
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash);
    }

    /**
     * Opens a fresh LoginActivity per try, so the errors read afterwards belong to this attempt
     * alone; it returns without waiting for the server.
     */
    private static LoginActivity tryLogin(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, user);
        type(login, R.id.password, password);
        click(login, R.id.sign_in_email);
        return login;
    }

    @Test
    public void emailLoginOpensTheMainScreenAndAsksForTheTripLeftOpen() {
        // The trip left open has id 7; the test later expects a ClientGetLiveTripRqst for that id.
        AppSettings.setTripOpen("{\"id\":7,\"state\":\"ASSIGNED\",\"driver\":{\"picture\":\"" + StandIns.maps.getPicturesBaseUrl() + "driver101.png\"},"
                + "\"client\":{\"pickUpLocation\":{\"type\":\"Point\",\"coordinates\":[-74.0586,4.6561]}}}");
        // Counts earlier ClientGetLiveTripRqst messages so the one caused by this login is found
        // at index asked, even if other tests sent some before.
        int asked = backend.received("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst").size();

        MainActivity main = StandIns.loggedInMainScreen();

        assertTrue(Session.getCurrentUserData().getUserNickName().startsWith("CLIENTE"));
        // Waits until one more request than before has arrived, with 5000 as the limit, then
        // checks it carries tripId 7 and the new session's id as sid.
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst", asked + 1, 5000));
        List<JsonObject> requests = backend.received("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst");
        assertEquals(7, requests.get(asked).get("tripId").getAsInt());
        assertEquals(Session.getCurrentUserData().getSessionId(), requests.get(asked).get("sid").getAsString());
        assertTrue(main.findViewById(R.id.frame_container) != null);
    }

    @Test
    public void theSplashTakesARememberedUserToTheMainScreen() {
        StandIns.loggedInMainScreen();
        String sessionId = Session.getCurrentUserData().getSessionId();
        StandIns.closeApp();
        // A new process: nothing in memory, the remembered session in the settings.
        Session.setCurrentUserData(null);
        ((AppSettings) RuntimeEnvironment.getApplication()).onCreate();

        // With only the settings left, the splash must go straight to MainActivity and restore the
        // same session id, showing that the session survived through the settings.
        assertEquals(MainActivity.class, splashNext().getClass());
        assertEquals(sessionId, Session.getCurrentUserData().getSessionId());
    }

    @Test
    public void loginRefusesWhatTheFormAndTheServerReject() {
        // newAccount returns the nickname of a fresh account with the given password; its e-mail
        // is that nickname in lower case at correo.co, as the sign-up and restore tests rely on.
        String nick = StandIns.newAccount("secreto1");

        // The first two tries are checked at once, without await, because the form refuses them
        // itself; the five-letter password corta gets error_invalid_password.
        LoginActivity login = tryLogin("", "secreto1");
        assertEquals(login.getString(R.string.msg_error_mandatory_field), error(login, R.id.email));

        login = tryLogin(nick, "corta");
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));

        final LoginActivity wrong = tryLogin(nick, "otraclave");
        // A wrong password reaches the server, so the error appears later and await polls for it
        // before its text is compared.
        await("the wrong password is refused", () -> error(wrong, R.id.password) != null);
        assertEquals(wrong.getString(R.string.error_incorrect_password), error(wrong, R.id.password));

        final LoginActivity unknown = tryLogin("NADIE" + nick, "secreto1");
        await("the unknown user is refused", () -> error(unknown, R.id.email) != null);
        assertEquals(unknown.getString(R.string.err_summary_2001), error(unknown, R.id.email));

        // The wrong password is tried three times for the same nickname: the first two need only
        // some error, the third must show err_summary_2010, the string for a blocked account.
        final LoginActivity secondWrong = tryLogin(nick, "otraclave");
        await("the second wrong password is refused", () -> error(secondWrong, R.id.password) != null);
        final LoginActivity blocked = tryLogin(nick, "otraclave");
        await("the blocked account is refused", () -> error(blocked, R.id.password) != null);
        assertEquals(blocked.getString(R.string.err_summary_2010), error(blocked, R.id.password));

        String inactiveNick = StandIns.newAccount("secreto1");
        // deactivate switches the new account off on the backend, which then answers its correct
        // password with err_summary_2002.
        backend.deactivate(inactiveNick);
        final LoginActivity inactive = tryLogin(inactiveNick, "secreto1");
        await("the inactive account is refused", () -> error(inactive, R.id.password) != null);
        assertEquals(inactive.getString(R.string.err_summary_2002), error(inactive, R.id.password));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the login show the NO_INTERNET_CONNECTION toast, which
        // is read at once because no request is awaited.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tryLogin(nick, "secreto1");
        assertEquals(login.getString(R.string.NO_INTERNET_CONNECTION), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePasswordButtonsSwitchTheInputType() {
        LoginActivity login = start(LoginActivity.class);
        EditText password = (EditText) login.findViewById(R.id.password);

        // hidePassword makes the text visible and brings up showPassword; showPassword masks it
        // again, each change checked through the EditText input type flags.
        click(login, R.id.hidePassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertTrue(shown(login.findViewById(R.id.showPassword)));

        click(login, R.id.showPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    /**
     * Types all six fields, empty strings included, then presses the sign-up button; tests reuse
     * one screen by calling it again with new values.
     */
    private static void fillSignUp(Activity signUp, String name, String lastName, String email, String phone, String nick, String password) {
        type(signUp, R.id.sign_up_name, name);
        type(signUp, R.id.sign_up_lastname, lastName);
        type(signUp, R.id.sign_up_email, email);
        type(signUp, R.id.sign_up_phone_number, phone);
        type(signUp, R.id.sign_up_username, nick);
        type(signUp, R.id.sign_up_password, password);
        click(signUp, R.id.btn_sign_up_email);
    }

    @Test
    public void signUpAuthenticatesTheNewUserAndOpensTheMainScreen() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_sign_up);
        final Activity signUp = next(login);
        // nanoTime modulo 100000 gives a suffix from 0 to 99999, e.g. NUEVA4821, so repeated runs
        // use new nicknames and e-mails.
        String nick = "NUEVA" + System.nanoTime() % 100000;

        // Choosing the female option must show up as gender F in the last SignupRqst the backend
        // got.
        signUp.findViewById(R.id.sign_up_radio_female).performClick();
        fillSignUp(signUp, "Luisa", "Mora", nick.toLowerCase() + "@correo.co", "3001112233", nick, "secreto1");

        // Waits for the status text first, then for a started activity, since the sign-up
        // authenticates the new user before opening MainActivity.
        await("the sign-up authenticates", () -> "Autenticando el usuario".equals(((TextView) signUp.findViewById(R.id.sign_up_status)).getText().toString()));
        await("the main screen opens", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(nick, Session.getCurrentUserData().getUserNickName());
        List<JsonObject> signUps = backend.received("co.com.elrelin.taxi.dto.user.SignupRqst");
        assertEquals("F", signUps.get(signUps.size() - 1).get("gender").getAsString());
        // closeApp must leave the sign-up screen unregistered from the default EventBus, so it no
        // longer receives events posted there.
        StandIns.closeApp();
        assertFalse(EventBus.getDefault().isRegistered(signUp));
    }

    @Test
    public void signUpChecksEachFieldInItsOrderAndRefusesTakenNames() {
        String taken = StandIns.newAccount("secreto1");
        Activity signUp = start(SignUpActivity.class);
        // Each case breaks one field and keeps the rest valid, in the screen's check order; e.g.
        // case 3 has a filled but malformed e-mail, so the email field gets error_invalid_email
        // instead of the mandatory-field message, and case 6 uses the five-letter CORTO, which is
        // too short while the eight-letter USUARIO1 passes.
        String[][] cases = {
                {"", "Mora", "a@correo.co", "300", "USUARIO1", "secreto1"},
                {"Luis", "", "a@correo.co", "300", "USUARIO1", "secreto1"},
                {"Luis", "Mora", "", "300", "USUARIO1", "secreto1"},
                {"Luis", "Mora", "no-es-correo", "300", "USUARIO1", "secreto1"},
                {"Luis", "Mora", "a@correo.co", "", "USUARIO1", "secreto1"},
                {"Luis", "Mora", "a@correo.co", "300", "", "secreto1"},
                {"Luis", "Mora", "a@correo.co", "300", "CORTO", "secreto1"},
                {"Luis", "Mora", "a@correo.co", "300", "USUARIO1", ""},
        };
        // fields[i] and messages[i] pair with cases[i]: the field expected to show the error and
        // the string it must show.
        int[] fields = {R.id.sign_up_name, R.id.sign_up_lastname, R.id.sign_up_email, R.id.sign_up_email,
                R.id.sign_up_phone_number, R.id.sign_up_username, R.id.sign_up_username, R.id.sign_up_password};
        int[] messages = {R.string.msg_error_mandatory_field, R.string.msg_error_mandatory_field, R.string.msg_error_mandatory_field,
                R.string.error_invalid_email, R.string.msg_error_mandatory_field, R.string.msg_error_mandatory_field,
                R.string.msg_error_sign_up_nickname_too_short, R.string.msg_error_mandatory_field};
        // One screen is reused for all eight cases, so each try must set the error of the field it
        // fails on; only that field is read.
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            fillSignUp(signUp, c[0], c[1], c[2], c[3], c[4], c[5]);
            assertEquals("case " + i, signUp.getString(messages[i]), error(signUp, fields[i]));
        }

        final Activity emailUsed = start(SignUpActivity.class);
        // The taken account's e-mail with a new nickname must be refused on the email field; the
        // next screen does it the other way round, with a new e-mail and the taken nickname.
        fillSignUp(emailUsed, "Luis", "Mora", taken.toLowerCase() + "@correo.co", "300", "OTRO" + taken, "secreto1");
        await("the taken e-mail is refused", () -> error(emailUsed, R.id.sign_up_email) != null);
        assertEquals(emailUsed.getString(R.string.msg_error_sign_up_email_used), error(emailUsed, R.id.sign_up_email));

        final Activity nickUsed = start(SignUpActivity.class);
        fillSignUp(nickUsed, "Luis", "Mora", "otro" + taken.toLowerCase() + "@correo.co", "300", taken, "secreto1");
        await("the taken nickname is refused", () -> error(nickUsed, R.id.sign_up_username) != null);
        assertEquals(nickUsed.getString(R.string.msg_error_sign_up_nickname_used), error(nickUsed, R.id.sign_up_username));

        click(nickUsed, R.id.btn_back_login);
        assertEquals(LoginActivity.class, next(nickUsed).getClass());
    }

    @Test
    public void googleSignInSignsUpAnUnknownAccountThenLogsItIn() {
        final String email = "ana.gomez" + System.nanoTime() % 100000 + "@correo.co";
        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.sign_in_gplus);
        // answer takes the screen opened by the click and lets the lambda fill it in and confirm.
        answer(login, screen -> {
            type(screen, GoogleSignInStandInActivity.EMAIL_INPUT_ID, email);
            click(screen, GoogleSignInStandInActivity.OK_BUTTON_ID);
        });

        await("the unknown account goes to the sign-up", () -> shadowOf(login).peekNextStartedActivity() != null);
        final Activity signUp = next(login);
        List<JsonObject> tries = backend.received("co.com.elrelin.taxi.dto.auth.UserAuthenticationRqst");
        assertEquals(email.substring(0, email.indexOf('@')).replace(".", "").toUpperCase(), tries.get(tries.size() - 1).get("userName").getAsString());
        assertEquals(email, ((EditText) signUp.findViewById(R.id.sign_up_email)).getText().toString());
        // The sign-up comes prefilled: the e-mail as given and a nickname of the whole e-mail
        // without @ and dots, upper-cased, e.g. XY7CORREOCO; e-mail, nickname and password fields
        // are hidden, so only name, last name and phone are typed.
        assertEquals(email.replace("@", "").replace(".", "").toUpperCase(), ((EditText) signUp.findViewById(R.id.sign_up_username)).getText().toString());
        for (int hidden : new int[]{R.id.sign_up_email, R.id.sign_up_username, R.id.sign_up_password}) {
            assertEquals(View.GONE, signUp.findViewById(hidden).getVisibility());
        }
        type(signUp, R.id.sign_up_name, "Ana");
        type(signUp, R.id.sign_up_lastname, "Gómez");
        type(signUp, R.id.sign_up_phone_number, "3001112233");
        click(signUp, R.id.btn_sign_up_email);
        await("the new account opens the main screen", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // The same e-mail through the same button now finds the account and goes straight to
        // MainActivity.
        final LoginActivity again = start(LoginActivity.class);
        click(again, R.id.sign_in_gplus);
        answer(again, screen -> {
            type(screen, GoogleSignInStandInActivity.EMAIL_INPUT_ID, email);
            click(screen, GoogleSignInStandInActivity.OK_BUTTON_ID);
        });
        await("the known account logs in", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginOfAnUnknownAccountOpensTheSignUpWithItsNames() {
        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.facebook_button);
        answer(login, screen -> {
            type(screen, FacebookLoginStandInActivity.FIRST_NAME_INPUT_ID, "Pedro");
            type(screen, FacebookLoginStandInActivity.LAST_NAME_INPUT_ID, "Salazar");
            type(screen, FacebookLoginStandInActivity.EMAIL_INPUT_ID, "pedro" + System.nanoTime() % 100000 + "@correo.co");
            click(screen, FacebookLoginStandInActivity.OK_BUTTON_ID);
        });

        await("the sign-up opens", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity signUp = next(login);
        assertEquals("Pedro", ((EditText) signUp.findViewById(R.id.sign_up_name)).getText().toString());
        assertEquals("Salazar", ((EditText) signUp.findViewById(R.id.sign_up_lastname)).getText().toString());
        assertTrue(((EditText) signUp.findViewById(R.id.sign_up_email)).getText().toString().startsWith("pedro"));
    }

    @Test
    public void aRestoredPasswordLogsInAndTheOldOneNoLonger() {
        String nick = StandIns.newAccount("secreto1");
        String email = nick.toLowerCase() + "@correo.co";
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.restore_password);
        final Activity restore = next(login);

        type(restore, R.id.restore_email, email);
        click(restore, R.id.btn_send_token);
        // await polls until the backend holds a reset code for the e-mail, and that code is then
        // typed as the token.
        await("the code is sent", () -> backend.resetTokenOf(email) != null);
        type(restore, R.id.restore_token, backend.resetTokenOf(email));
        type(restore, R.id.restore_new_password, "nuevaclave");
        click(restore, R.id.btn_restore_password);
        // The restore screen finishing is the only sign awaited that the change went through; the
        // logins below then prove the old password fails and the new one works.
        await("the password changes", restore::isFinishing);

        final LoginActivity old = tryLogin(nick, "secreto1");
        await("the old password is refused", () -> error(old, R.id.password) != null);
        final LoginActivity renewed = tryLogin(nick, "nuevaclave");
        await("the new password logs in", () -> shadowOf(renewed).peekNextStartedActivity() != null);
    }

    @Test
    public void logoutForgetsTheSessionAndReturnsToTheLogin() {
        final MainActivity main = StandIns.loggedInMainScreen();

        // Logout from the menu must open LoginActivity, clear the authenticated flag in
        // AppSettings, and make a later splash go to the login too.
        shadowOf(main).clickMenuItem(R.id.action_logout);

        await("the login opens", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppSettings.isUserAuthenticated());
        assertEquals(LoginActivity.class, splashNext().getClass());
    }
}
