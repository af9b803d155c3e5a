/*
 * Drives the sign-in screen for three routes: email and password typed into the form, Google
 * sign-in and Facebook login. Each route ends the same way. It stores a user name and a password
 * hash in AppSettings, asks WebSocketHelper to send an authentication message, and waits for the
 * server's answer, which arrives as EventBus events handled by the onEvent methods. A success
 * answer stores the session data, requests the live state of a stored open trip and moves to
 * MainActivity. Failure answers either show a field error or, for social logins, retry once with a
 * shorter user name and then open SignUpActivity. State is shared between this activity's fields
 * and the static Session and AppSettings stores, and the activity must be registered on EventBus
 * before any answer arrives.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.HashTools;
import co.com.elrelin.taxi.TaxiCabBooker.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabBooker.common.LoginPlatform;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.WifiNetworkUtil;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientGetLiveTripRqst;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate needs one, and
 * View.OnClickListener for the Google button, whose clicks are routed through onClick by view id.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private static final Logger tracer = LoggerFactory.getLogger(LoginActivity.class.getSimpleName());

    private static final String TAG = "LoginActivity";
    private static final int RC_SIGN_IN_GPLUS = 9001; // Request code to use when launching the GPLus resolution activity
    private static final int RC_SIGN_IN_FACEBOOK = 64206; // Request code to use when launching the facebook resolution activity

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private Button showPassword;
    private Button hidePassword;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Set true when a failure answer or a local validation error arrives; the TimeOutCountdown
     * tick polls it to stop the spinner early, and attemptLocalSignIn resets it to false before
     * starting the timer.
     */
    private boolean mResponseReceive = false;
    private Button mSignInButton = null;
    private LoginButton mSingInButtonFaceBook = null;
    private CallbackManager mCallbackManager = null;
    private AccessTokenTracker mAccessTokenTracker = null;
    private ProfileTracker mProfileTracker = null;
    private AccessToken mCurrentAccessTokenFacebook = null;
    private Profile mCurrentProfile = null;
    private TimeOutCountdown mCountDownTimer;
    private Button customFacebookButton;
    /**
     * Social login attempt counter: 1 after the first authentication with the full email-derived
     * user name, 2 after the retry with emailUserName, and 0 after the password handler has given
     * up and opened sign-up.
     */
    private int tryCount;
    private String emailUserName;
    /**
     * Facebook profile fields filled by the Graph request and passed to SignUpActivity; they stay
     * empty strings until that request completes.
     */
    private String mName = "";
    private String mLastName = "";
    private String mEmail = "";

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mLastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Records the installed version name in Session; if the package lookup fails, the
            // stack trace is printed and startup continues without it.
            Session.setCurrentVersion(this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        // Register login hooks
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        showPassword = (Button) findViewById(R.id.showPassword);
        hidePassword = (Button) findViewById(R.id.hidePassword);
        // The form starts with hidePassword visible and showPassword hidden, and each click swaps
        // the two, so exactly one of them is shown at a time.
        showPassword.setVisibility(View.INVISIBLE);
        hidePassword.setVisibility(View.VISIBLE);
        hidePassword.requestLayout();
        showPassword.requestLayout();
        if (mPasswordView != null) {
            mPasswordView.setTextColor(Color.WHITE);
        }


        showPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hidePassword.setVisibility(View.VISIBLE);
                showPassword.setVisibility(View.INVISIBLE);
                hidePassword.requestLayout();
                showPassword.requestLayout();

                // Switches the field to masked password input; together with the visibility swap
                // above this returns the form to its starting state.
                mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPasswordView.requestLayout();
            }
        });

        hidePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hidePassword.setVisibility(View.INVISIBLE);
                showPassword.setVisibility(View.VISIBLE);
                hidePassword.requestLayout();
                showPassword.requestLayout();

                // Switches to the visible-password variation so the typed text is shown in clear,
                // with showPassword now the visible button.
                mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mPasswordView.requestLayout();

            }
        });

        //Create sessionState
        Session.setLoginPlatform(LoginPlatform.SERVER);


        // Set up the login form.
        mPasswordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id,
                                                  KeyEvent keyEvent) {
                        // The IME action from the password field submits the form, either through
                        // the custom login action id or IME_NULL, which is what the Enter key of a
                        // hardware keyboard delivers.
                        if (id == R.id.login || id == EditorInfo.IME_NULL) {
                            attemptLocalSignIn();
                            return true;
                        }
                        return false;
                    }
                });

        Button mEmailSignInButton = (Button) findViewById(R.id.sign_in_email);
        if (mEmailSignInButton != null) {
            mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the platform to SERVER because an earlier Google or Facebook attempt
                    // may have left another value in Session, and the failure handlers branch on
                    // it.
                    Session.setLoginPlatform(LoginPlatform.SERVER);
                    attemptLocalSignIn();
                }
            });
        }


        TextView mEmailSignUpButton = (TextView) findViewById(R.id.btn_sign_up);
        if (mEmailSignUpButton != null) {
            mEmailSignUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mNextIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                    startActivity(mNextIntent);

                }
            });
        }

        TextView restorePasswordButton = (TextView) findViewById(R.id.restore_password);
        if (restorePasswordButton != null) {
            restorePasswordButton.setTextColor(Color.parseColor("#F9F9F9"));
            restorePasswordButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent mNextIntent = new Intent(LoginActivity.this, RestorePasswordActivity.class);
                    startActivity(mNextIntent);

                }
            });
        }


        mLoginFormView = findViewById(R.id.sign_in_form);
        mProgressView = findViewById(R.id.sign_in_progress);


        mEmailView.setTextColor(Color.WHITE);


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();


        // Built on each onCreate and stored in Session, so onStart, signInGPlus and
        // handleSignInResult all reach the same client; enableAutoManage ties its connect and
        // disconnect to this activity's lifecycle.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // These connection callbacks only log; no sign-in step waits on them.
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                tracer.debug("mGoogleApiClient.onConnected");
            }

            @Override
            public void onConnectionSuspended(int i) {
                tracer.debug("mGoogleApiClient.onConnectionSuspended");

            }
        });

        mGoogleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                tracer.error("mGoogleApiClient.onConnectionFail: {}", connectionResult.toString());
            }
        });

        Session.setGoogleApiClient(mGoogleApiClient);

        // Set Button
        mSignInButton = (Button) findViewById(R.id.sign_in_gplus);
        mSignInButton.setOnClickListener(this);

        // Register callback manager
        mCallbackManager = CallbackManager.Factory.create();

        //Register facebook login
        mSingInButtonFaceBook = (LoginButton) findViewById(R.id.sign_in_facebook);
        customFacebookButton = (Button) findViewById(R.id.facebook_button);
        // Only the email read permission is requested; the Graph request below reads the email to
        // build the user names.
        mSingInButtonFaceBook.setReadPermissions("email");
        // This callback only marks the platform as FACEBOOK on success; server authentication
        // starts from the access token tracker when the new token appears.
        mSingInButtonFaceBook.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                tracer.debug("mSingInButtonFaceBook.onSuccess", loginResult.getAccessToken());
                Session.setLoginPlatform(LoginPlatform.FACEBOOK);
            }

            @Override
            public void onCancel() {
                tracer.debug("mSingInButtonFaceBook.onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                tracer.debug("mSingInButtonFaceBook.onError", error.toString());
            }
        });

        // Fires when the Facebook access token changes, including right after a successful login;
        // a non-null token triggers a Graph request for the profile fields, and its callback sets
        // up the credentials and sends authentication.
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    mCurrentAccessTokenFacebook = currentAccessToken;


                    Bundle params = new Bundle();
                    params.putString("fields", "id,first_name,last_name,email");
                    new GraphRequest(AccessToken.getCurrentAccessToken(), AccessToken.getCurrentAccessToken().getUserId(), params, HttpMethod.GET, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {

                            tracer.debug("ResponseGraph", response.toString());
                            // optString returns an empty string for a field missing from the
                            // response, so mEmail ends up empty rather than null when no email is
                            // returned.
                            mName =  response.getJSONObject().optString("first_name");
                            mLastName =  response.getJSONObject().optString("last_name");
                            mEmail =  response.getJSONObject().optString("email");
                            AppSettings.setPasswordHash(HashTools.getHash("facebook"));
                            // Marks the first authentication attempt; the UserPasswordNotValid and
                            // UserNotFound handlers read this to decide whether to retry.
                            tryCount = 1;
                            if(mEmail != null && !mEmail.equals("")){

                                AppSettings.setUserSession(mEmail.replace("@", "").replace(".", "").toUpperCase());
                                emailUserName = mEmail.substring(0, mEmail.indexOf("@")).replace(".", "").toUpperCase();

                            }

                            // Sent whether or not an email was found; the answer arrives later as
                            // an EventBus event.
                            WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();



                        }
                    }).executeAsync();
                }
            }
        };

        // Tracking starts only after the Graph callback is defined, and onDestroy stops it.
        mAccessTokenTracker.startTracking();

        mCurrentAccessTokenFacebook = AccessToken.getCurrentAccessToken();

        customFacebookButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The stock Facebook LoginButton is kept GONE by showProgress; this visible button
                // forwards its click so the SDK flow and the registered callback still run.
                mSingInButtonFaceBook.performClick();
            }
        });

        // Ten-second timeout with one-second ticks, started by attemptLocalSignIn.
        mCountDownTimer = new TimeOutCountdown(10000, 1000);

        //Register events
        RegisterEventBus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Silent sign-in reuses a cached Google account on every start, so a returning Google user
        // reaches authentication without pressing the button.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(Session.getGoogleApiClient());
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise wait for the asynchronous silent sign-in attempt.
            showProgress(true);
            // The spinner shown just before stays up until this callback hides it and passes the
            // result on.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    showProgress(false);
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        // Two presses within four seconds close the screen. A press at t shows the toast. A second
        // press at t+3000 finds t not older than t+3000-4000 and finishes. A press at t+5000 shows
        // the toast again and restarts the window.
        if(mLastBackPressTime < System.currentTimeMillis() - 4000) {

            Toast.makeText(this, R.string.BACK_PRESSED_MSG, Toast.LENGTH_LONG).show();
            mLastBackPressTime = System.currentTimeMillis();

        } else {

            finish();

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        //Register events
        RegisterEventBus();
        // Registers before super.onResume; the guard inside RegisterEventBus makes this a no-op
        // when onCreate already registered.
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Unregistering here and not in onPause keeps the activity receiving server answers while
        // another screen, such as the Google chooser, covers it.
        UnregisterEventBus();
        super.onDestroy();
        // Stops Facebook token callbacks for this destroyed activity.
        mAccessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results are decoded here and fed into the same handler that silent sign-in uses.
        if (requestCode == RC_SIGN_IN_GPLUS) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }


        // Facebook results go to the callback manager only for this request code, and that call is
        // what lets the LoginButton callback and the token tracker fire.
        if (requestCode == RC_SIGN_IN_FACEBOOK) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// SOCKET VALIDATE USER EVENT////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void RegisterEventBus() {
        // The check makes repeated calls from onCreate and onResume register the activity only
        // once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.ReceiveUserSession sessionData) {

        // Code 0 is treated as a successful login; any other code shows the incorrect-password
        // error.
        if (sessionData.obj.getCode() == 0) {

            // Save values in session object
            Session.setCurrentUserData(sessionData.obj);
            AppSettings.setAuthenticatedSID(sessionData.obj.getSessionId());

            // The whole user session object is also persisted as JSON in AppSettings, next to the
            // session id.
            Gson gson = new Gson();
            String jsonDataUser = gson.toJson(sessionData.obj);
            AppSettings.setAuthenticatedUserSession(jsonDataUser);


                // Restores a trip saved in AppSettings and asks the server for its live state,
                // whose answer reaches onEvent(clientFindOpenTrip). If the stored text is not
                // valid JSON, the JSONException is swallowed and navigation continues.
                try {
                    //Verifies if there's a trip open
                    Trip trip = (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(AppSettings.getTripOpen()));
                    //Create current trip object in sessionState for future runtime editions
                    Session.setCurrentTrip(trip);

                    //Create clientGetLiveTrip object according trip id
                    ClientGetLiveTripRqst clientGetLiveTripRqst = new ClientGetLiveTripRqst();
                    clientGetLiveTripRqst.setMsgVer(1);
                    clientGetLiveTripRqst.setSid(sessionData.obj.getSessionId());
                    clientGetLiveTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst");
                    clientGetLiveTripRqst.setTripId(trip.getId());
                    //parse clientGetLiveTrip object in JsonString
                    String json = new Gson().toJson(clientGetLiveTripRqst);
                    //Send idTrip to socket
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);


                } catch (JSONException e) {

                }

            // CLEAR_TOP plus finish takes the login screen off the back stack, so Back from
            // MainActivity does not return here.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {
            // Hides the spinner and sets mResponseReceive so the timeout timer cancels at its next
            // tick.
            showProgress(false);
            mResponseReceive = true;
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            mPasswordView.requestFocus();
        }
    }

    @EventBusHook
    public void onEvent(WebSocketEvents.clientFindOpenTrip event){

        // Only the first live trip is used. Its state overwrites the state of the trip that the
        // session handler stored in Session, which must already be there because getCurrentTrip is
        // dereferenced directly. Without the MainThread suffix, EventBus delivers this on the
        // posting thread.
        if( !event.obj.getLiveTrips().isEmpty()){
            if(event.obj.getLiveTrips().get(0) != null){
                //Update state of current trip.
                Trip trip = Session.getCurrentTrip();
                trip.setState(event.obj.getLiveTrips().get(0).getState());
                Session.setCurrentTrip(trip);
            }
        }

    }



    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserPasswordNotValid event) {
        // Social logins get one retry. For any tryCount other than 2, the user name switches to
        // emailUserName with the same platform hash and authentication is resent. At 2 the counter
        // resets to 0 and sign-up opens. SERVER logins show the error on the password field.
        if(Session.getLoginPlatform().equals(LoginPlatform.GOOGLE_PLUS) && tryCount != 2){
            tryCount = 2;
            AppSettings.setUserSession(emailUserName);
            AppSettings.setPasswordHash(HashTools.getHash("googlePlus"));
            WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
        }else if(Session.getLoginPlatform().equals(LoginPlatform.GOOGLE_PLUS) && tryCount == 2){
            tryCount = 0;
            SignUpOpenOAuth();
        }else if(Session.getLoginPlatform().equals(LoginPlatform.FACEBOOK) && tryCount != 2){
            tryCount = 2;
            AppSettings.setUserSession(emailUserName);
            AppSettings.setPasswordHash(HashTools.getHash("facebook"));
            WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
        }else if (Session.getLoginPlatform().equals(LoginPlatform.FACEBOOK) && tryCount == 2){
            tryCount = 0;
            SignUpOpenOAuth();
        }else{
            showProgress(false);
            mResponseReceive = true;
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            mPasswordView.requestFocus();
        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.ServerError event){
        // Any server error ends the attempt and shows the generic summary message on the password
        // field.
        showProgress(false);
        mResponseReceive = true;
        mPasswordView.setError(getString(R.string.err_summary_1));
        mPasswordView.requestFocus();
        System.out.println("llega login");
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalidUser event){
        // An invalid user is reported on the password field, not the email field.
        showProgress(false);
        mResponseReceive = true;
        mPasswordView.setError(getString(R.string.err_summary_2001));
        mPasswordView.requestFocus();
    }



    @EventBusHook
    public void onEventMainThread(ErrorEvents.UserNotFound userNotFound) {
        // Same retry ladder as the password handler, except that after the second attempt tryCount
        // stays at 2, and a SERVER login shows the error on the email field instead.
        if(Session.getLoginPlatform().equals(LoginPlatform.GOOGLE_PLUS) && tryCount != 2){
            tryCount = 2;
            AppSettings.setUserSession(emailUserName);
            AppSettings.setPasswordHash(HashTools.getHash("googlePlus"));
            WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
        }else if(Session.getLoginPlatform().equals(LoginPlatform.FACEBOOK) && tryCount != 2){
            tryCount = 2;
            AppSettings.setUserSession(emailUserName);
            AppSettings.setPasswordHash(HashTools.getHash("facebook"));
            WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
        }else if (Session.getLoginPlatform().equals(LoginPlatform.GOOGLE_PLUS) && tryCount == 2){
            SignUpOpenOAuth();
        }else if (Session.getLoginPlatform().equals(LoginPlatform.FACEBOOK) && tryCount == 2){
            SignUpOpenOAuth();
        }else{
            showProgress(false);
            mResponseReceive = true;
            mEmailView.setError(getString(R.string.err_summary_2001));
            mEmailView.requestFocus();
        }
    }


    @EventBusHook
    public void onEventMainThread(ErrorEvents.InactiveUser event){
        showProgress(false);
        mResponseReceive = true;
        mPasswordView.setError(getString(R.string.err_summary_2002));
        mPasswordView.requestFocus();
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.PasswordBlockedByAttemps event){
        // Unlike the other failure handlers, this one does not hide the spinner; it sets
        // mResponseReceive, so a running timeout timer hides it at its next one-second tick.
        mResponseReceive = true;
        mPasswordView.setError(getString(R.string.err_summary_2010));
        mPasswordView.requestFocus();
    }

    private void UnregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            //this may crash if registration did not go through. just be safe
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

     private void attemptLocalSignIn(){

        //Verifies if there's a connection
        WifiNetworkUtil net =new WifiNetworkUtil(this);
        // Connectivity is checked first; with no connection only a toast appears, and neither the
        // errors nor the spinner change.
        if(!net.isConnected(this)){
            Toast.makeText(this, getText(R.string.NO_INTERNET_CONNECTION), Toast.LENGTH_LONG).show();
        }else {
            // Reset errors.
            mEmailView.setError(null);
            mPasswordView.setError(null);

            // Store values at the time of the login attempt.
            String email = mEmailView.getText().toString();
            String password = mPasswordView.getText().toString();

            // A password shorter than six characters stops the attempt before the email check
            // runs, so only the password error appears; an empty password also ends here.
            if (mPasswordView.getText().toString().length() < 6) {
                mResponseReceive = true;
                mPasswordView.setError(getString(R.string.error_invalid_password));
                mPasswordView.requestFocus();
                return;
            }

            // cancel and focusView collect validation errors; the email is checked first, but a
            // password error set later takes the focus.
            boolean cancel = false;
            View focusView = null;

            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
                mEmailView.setError(getString(R.string.msg_error_mandatory_field));
                focusView = mEmailView;
                cancel = true;
            }

            if (TextUtils.isEmpty(password)) {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                cancel = true;
            }

            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner and send the login attempt to the web socket.
                showProgress(true);
                // The typed email, upper-cased, becomes the user name, and the password is passed
                // only through HashTools.getHash.
                AppSettings.setUserSession(email.toUpperCase());

                AppSettings.setPasswordHash(HashTools.getHash(password));
                WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();

                // The flag is cleared right before the timer starts, so a flag left true by an
                // earlier failure cannot cancel this countdown at its first tick.
                mResponseReceive = false;
                mCountDownTimer.start();

            }

        }

    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Each view gets its target visibility at once and again when its fade ends, so the
            // end state is reapplied after the animation finishes.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The Google and custom Facebook buttons hide with the form; the SDK LoginButton is
            // set GONE in both cases, since customFacebookButton triggers it instead.
            mSignInButton.setVisibility(show ? View.GONE : View.VISIBLE);
            mSingInButtonFaceBook.setVisibility(View.GONE);
            customFacebookButton.setVisibility(show ? View.GONE : View.VISIBLE);
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mSignInButton.setVisibility(show ? View.GONE : View.VISIBLE);
            customFacebookButton.setVisibility(show ? View.GONE : View.VISIBLE);
            mSingInButtonFaceBook.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Google button is registered with this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.sign_in_gplus:
                Session.setLoginPlatform(LoginPlatform.GOOGLE_PLUS);
                signInGPlus();
                break;
        }
    }

    private void signInGPlus() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(Session.getGoogleApiClient());
        // The result comes back through onActivityResult with RC_SIGN_IN_GPLUS.
        startActivityForResult(signInIntent, RC_SIGN_IN_GPLUS);
    }

    private void signInFacebook(){
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    /**
     * Opens sign-up in social mode; a Facebook login also passes the name and email read by the
     * Graph request, while any other platform passes only FacebookOAuth set to false.
     */
    private void SignUpOpenOAuth(){
        Intent mNextIntent = new Intent(LoginActivity.this, SignUpActivity.class);
        mNextIntent.putExtra("SocialOAuth", true);
        if(Session.getLoginPlatform().equals(LoginPlatform.FACEBOOK)){
            mNextIntent.putExtra("FacebookOAuth",true);
            mNextIntent.putExtra("first_name",mName);
            mNextIntent.putExtra("last_name",mLastName);
            mNextIntent.putExtra("email",mEmail);
        }else{
            mNextIntent.putExtra("FacebookOAuth",false);
        }
        startActivity(mNextIntent);
    }

    /**
     * Required by enableAutoManage in onCreate; connection failures are logged by the listener
     * registered on the client there.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        Log.d(TAG, "handleSignInStatus:" + result.getStatus());

        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount googleAccount = result.getSignInAccount();

            Session.setGoogleSignInAccount(googleAccount);

            AppSettings.setUserSession(googleAccount.getEmail().replace("@", "").replace(".", "").toUpperCase());
            AppSettings.setPasswordHash(HashTools.getHash("googlePlus"));
            tryCount = 1;
            emailUserName = googleAccount.getEmail().substring(0, googleAccount.getEmail().indexOf("@")).replace(".", "").toUpperCase();
            WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();

        } else {
            // Only for internal or developer errors on a connected client is the default account
            // cleared and the client reconnected, with a toast asking the user to try again.
            if ((result.getStatus().getStatusCode() == CommonStatusCodes.INTERNAL_ERROR
                    || result.getStatus().getStatusCode() == CommonStatusCodes.DEVELOPER_ERROR)
                    && Session.getGoogleApiClient().isConnected()) {
                Session.getGoogleApiClient().clearDefaultAccountAndReconnect();
                Toast.makeText(this, "Se ha presentado un error la tratar de conectarse con G+, por favor vuelva a intentarlo", Toast.LENGTH_LONG).show();

            }
            // Signed out, show unauthenticated UI.
            updateUI(false);
            Log.d(TAG, "handleSignInError:" + result.toString());
        }

    }

    private void updateUI(boolean signedIn) {

        // Only the Google button depends on this flag; after a failed Google sign-in it is shown
        // again.
        mSignInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Inner and non-static because it calls showProgress and reads the activity's
     * mResponseReceive.
     */
    public class TimeOutCountdown extends CountDownTimer {
        public TimeOutCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * After ten seconds the spinner is hidden even if no answer arrived, and the form
         * reappears without an error.
         */
        @Override
        public void onFinish() {
            //  terminate progress display
            showProgress(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Polled every second; a failure answer sets the flag, so the spinner closes within
            // about a second and the timer stops early.
            if (mResponseReceive) {
                showProgress(false);
                this.cancel();
            }
        }
    }

}
