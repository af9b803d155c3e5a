package co.com.elrelin.taxi.TaxiCabBooker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.UserSignUpRqst;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign Up Activity
 *
 * Manejador del registro de usuario con correo electronico y password.
 */
public class SignUpActivity extends AppCompatActivity
{
    private TextView mStatusMessage = null; //Indicador cuando el servicio se carga
    private EditText mName = null; //Nombre  a registrar
    private EditText mLastName = null; //Apellidos a registrar
    private EditText mEmail = null; //Correo electronico para registrar al usuario
    private EditText mPhoneNumber = null; //Celular de contacto para registrar al usuario
    private EditText mUsername = null; //Nombre del ussuario a registrar
    private EditText mPassword = null; //Password con el que se registra al usuario
    private RadioGroup mRadioGroup = null; //Group con el cual el usuario se idetifica su gesto
    private RadioButton mFemale = null; //Identificador del género del usuario
    private RadioButton mMale = null; //Identificador del género del usuario

    private View mProgressView; //Indicador de procesando
    private View mSignUpFormView; //Vista

    Button mSignUpButton = null; //Boton para registrar con usuario
    private Button backLogin = null; //Boton para retornar a pantalla de Login

    private boolean mResponseReceive = false; //Determina si el servidor ha respondido el registro del usuario
    private boolean mSocialOAuth = false; //Flag para saber si se esta realizando autenticación con facebook o google+
    private TimeOutCountdown mCountDownTimer;

    /**
     * Metodo que se ejecuta cuando se crea la pantalla de Registrarse.
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        //Obtiene el login de google+
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        Session.setGoogleApiClient(mGoogleApiClient);

        //Obtiene los componentes de la vista
        mSignUpFormView = findViewById(R.id.sign_up_form);
        mProgressView = findViewById(R.id.sign_up_progress);
        mStatusMessage = (TextView)findViewById(R.id.sign_up_status);
        mName = (EditText)findViewById(R.id.sign_up_name);
        mEmail = (EditText)findViewById(R.id.sign_up_email);
        mLastName = (EditText)findViewById(R.id.sign_up_lastname);
        mUsername = (EditText)findViewById(R.id.sign_up_username);
        mPassword = (EditText)findViewById(R.id.sign_up_password);
        mPhoneNumber = (EditText)findViewById(R.id.sign_up_phone_number);
        mFemale = (RadioButton)findViewById(R.id.sign_up_radio_female);
        mMale = (RadioButton)findViewById(R.id.sign_up_radio_male);


        //Datos de facebook
        Bundle extras = getIntent().getExtras();
        if ( (extras != null) && (extras.getBoolean("SocialOAuth"))){
            mSocialOAuth = true;
            mEmail.setVisibility(View.GONE);
            mUsername.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);

            if (extras.getBoolean("FacebookOAuth")) {
                String sEmail = extras.getString("email");
                if (!TextUtils.isEmpty(sEmail)) {
                    mEmail.setText(sEmail);
                    //Pasar a mayuscula toda la cadena
                    mUsername.setText(sEmail.replace("@", "").replace(".", "").toUpperCase());
                    mPassword.setText("facebook");
                }

                String sFirstName = extras.getString("first_name");
                if (!TextUtils.isEmpty(sFirstName)) {
                    mName.setText(sFirstName);

                }

                String sLastName = extras.getString("last_name");
                if (!TextUtils.isEmpty(sLastName))
                    mLastName.setText(sLastName);
            }
            else{
                String sEmail = Session.getGoogleSignInAccount().getEmail();
                if (!TextUtils.isEmpty(sEmail)){
                    mEmail.setText(sEmail);
                    mUsername.setText(sEmail.replace("@","").replace(".","").toUpperCase());
                    mPassword.setText("googlePlus");
                }
            }
        }

        //Obtiene referencia a los elementos de layout necesarios
        mSignUpButton = (Button) findViewById(R.id.btn_sign_up_email);
        backLogin = (Button)findViewById(R.id.btn_back_login);
        //configura el evento onClic para el boton de regrsar a la pantalla de login
        if (backLogin != null){
            backLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromLoginView();
                }
            });
        }

        //Configura el evento onClic para el registrar al usuario
        if (mSignUpButton != null) {
            mSignUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptSignUp();
                }
            });
        }

        //Obtiene el boton de cambiar la visibilidadd el teclado
        final ToggleButton toggleButton = (ToggleButton) findViewById(R.id.togglePassText);

        //Configura el evento onClic
        if (toggleButton != null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText inputPass = (EditText) findViewById(R.id.sign_up_password);

                    if (inputPass != null) {
                        if ( inputPass.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ) {
                            inputPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            inputPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            inputPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            inputPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        //Cambiar la selección del cursor
                        inputPass.setSelection(inputPass.getText().length());
                    }
                }
            });
        }

        //Descuanta 10 segundos
        mCountDownTimer = new TimeOutCountdown(10000,1000);

        //Registra la clase para poder obtener los eventos bus
        RegisterEventBus();
    }

    /**
     *
     * @param event InvalidUser
     */
    @EventBusHook
    public void onEventMainThread (ErrorEvents.InvalidUser event){
        mName.setError(getString(R.string.invalid_email));
    }

    /**
     * Mostrar el error de comunicación con el servidor
     * @param msg String
     */
    public void showErrorMsg(final String msg)
    {
        try
        {
            Handler handler = new Handler();
            handler.post(new Runnable()
            {
                public void run()
                {
                    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    ViewGroup group = (ViewGroup) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTextSize(25);
                    toast.show();
                }
            });

        }
        catch (Exception e)
        {
            Handler handler = new Handler();
            handler.post(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Metoodo que se ejecuta cuando regresa a la pantalla de login
     */
    public void fromLoginView() {
        Auth.GoogleSignInApi.signOut(Session.getGoogleApiClient()).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if ( Session.getGoogleApiClient() != null )
                    Session.getGoogleApiClient().clearDefaultAccountAndReconnect();
            }
        });

        Intent intentLoginActivity = new Intent(this,LoginActivity.class);
        intentLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intentLoginActivity);
        finish();
    }

    /**
     * Attempts to register the account specified by the sign up form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual sign up attempt is made.
     */
    private void attemptSignUp() {
        //Obtiene el estado de conexión a internet
        final WifiNetworkUtil net = new WifiNetworkUtil(this);

        if( !net.isConnected(this) ){
            //Si no hay internet, envía mensaje
            Toast.makeText(this, getText(R.string.NO_INTERNET_CONNECTION), Toast.LENGTH_LONG).show();
        }
        else {

            mName.setError(null);
            mEmail.setError(null);
            mLastName.setError(null);
            mUsername.setError(null);
            mPassword.setError(null);

            UserSignUpRqst userSignUpRqst = new UserSignUpRqst();

            // Verifica que el nombre sea obligatorio
            if (TextUtils.isEmpty(mName.getText().toString())) {
                mName.setError(getString(R.string.msg_error_mandatory_field));
                mName.requestFocus();
            } else {
                userSignUpRqst.setFisrtName(mName.getText().toString());

                //Verifica que el apellido  sea obligatorio
                if (TextUtils.isEmpty(mLastName.getText().toString())) {
                    mLastName.setError(getString(R.string.msg_error_mandatory_field));
                    mLastName.requestFocus();
                } else {
                    userSignUpRqst.setLastName(mLastName.getText().toString());

                    // Verifica que el correo sea obligatorio
                    if (TextUtils.isEmpty(mEmail.getText().toString())) {
                        mEmail.setError(getString(R.string.msg_error_mandatory_field));
                        mEmail.requestFocus();
                    }
                    //Verifica que el email tenga una estructura valida
                    else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()) {
                        mEmail.setError(getString(R.string.error_invalid_email));
                        mEmail.requestFocus();
                    } else {
                        userSignUpRqst.setEmail(mEmail.getText().toString().toLowerCase());

                        //Verifica que el numero de celular sea obligatorio
                        if (TextUtils.isEmpty(mPhoneNumber.getText().toString())) {
                            mPhoneNumber.setError(getString(R.string.msg_error_mandatory_field));
                            mPhoneNumber.requestFocus();
                        } else {
                            String countryCode = "57";
                            userSignUpRqst.setMobileNumber(Long.parseLong(countryCode + mPhoneNumber.getText().toString()));
                            //Verifica que el nombre de usuario sea obligatorio
                            if (TextUtils.isEmpty(mUsername.getText().toString())) {
                                mUsername.setError(getString(R.string.msg_error_mandatory_field));
                                mUsername.requestFocus();
                            } else if (mUsername.getText().length() < 6) {
                                mUsername.setError(getString(R.string.msg_error_sign_up_nickname_too_short));
                                mUsername.requestFocus();
                            } else {
                                userSignUpRqst.setNickName(mUsername.getText().toString().toUpperCase());
                                //Verifica que el password  sea obligatorio
                                if (TextUtils.isEmpty(mPassword.getText().toString())) {
                                    mPassword.setError(getString(R.string.msg_error_mandatory_field));
                                    mPassword.requestFocus();
                                } else {
                                    userSignUpRqst.setUserPassword(HashTools.getHash(mPassword.getText().toString()));

                                    //Si no hay errores, se procede a envíar los datos al servidor
                                    //Indicador de procesando
                                    showProgress(true);
                                    userSignUpRqst.setGender(mFemale.isChecked() ? "F" : "M");
                                    userSignUpRqst.setSid(AppSettings.getSID());
                                    userSignUpRqst.setMsgVer(1);
                                    userSignUpRqst.setClassName("co.com.elrelin.taxi.dto.user.SignupRqst");

                                    Gson gson = new Gson();
                                    String objJSON = gson.toJson(userSignUpRqst);

                                    AppSettings.setUserSession(userSignUpRqst.getNickName().toUpperCase());
                                    AppSettings.setPasswordHash(userSignUpRqst.getUserPassword());

                                    //Envía al servidor la información del usuario para realizar el registro
                                    WebSocketHelper.getWebSocketFactory().sendMessage(objJSON);
                                    mResponseReceive = false;
                                    mCountDownTimer.start();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the progress UI and hides the sign up form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        //Carga el apartado del progreso de visualización
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mStatusMessage.setVisibility(show?View.VISIBLE:View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mSignUpFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mSignUpFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSignUpFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mSignUpButton.setVisibility(!show?View.VISIBLE:View.GONE);
        } else {
            // Si no es compatible continúa con la acostumbrada muestra y ocultación
            mStatusMessage.setVisibility(show?View.VISIBLE:View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mSignUpFormView.setVisibility(show ? View.GONE : View.VISIBLE);

            mSignUpButton.setVisibility(!show?View.VISIBLE:View.GONE);
        }


    }


    private void RegisterEventBus(){
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Procesa el evento de la recepción del login del usuario e indica que se puede continuar la navegaci+on en la aplicación
     * @param sessionData Evento con la información del usuario
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.ReceiveUserSession sessionData) {
        // Crear una sesion
        if (sessionData.obj.getCode() == 0) {
            // Indica que el usuario ya fue autenticado
            Session.setCurrentUserData(sessionData.obj);
            AppSettings.setAuthenticatedSID(sessionData.obj.getSessionId());
            //Convierte el objeto de usuario en json
            Gson gson = new Gson();
            String jsonDataUser = gson.toJson(sessionData.obj);
            //Guarda el usuario
            AppSettings.setAuthenticatedUserSession(jsonDataUser);

            // Valido si existia un viaj ecreado
            try {
                JSONObject jsonObject = new JSONObject(AppSettings.getTripOpen());
                Trip trip = (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", jsonObject);
                Session.setCurrentTrip(trip);

                ClientGetLiveTripRqst clientGetLiveTripRqst = new ClientGetLiveTripRqst();
                clientGetLiveTripRqst.setMsgVer(1);
                clientGetLiveTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                clientGetLiveTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst");
                clientGetLiveTripRqst.setTripId(trip.getId());

                String json = new Gson().toJson(clientGetLiveTripRqst);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            } catch (JSONException jse) {

            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else {
            mCountDownTimer.cancel();
            showProgress(false);
            mResponseReceive = true;
        }
    }

    /**
     * Indica si el usuario fue correctamente registrado. Le muestra un mensaje de autenticando usuario
     *
     * @param event Evento de respuesta del registro
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.SignUpResp event) {
        mStatusMessage.setText("Autenticando el usuario");
        WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.SignUpErrorEmailUsed event) {
        showProgress(false);
        mCountDownTimer.cancel();
        mResponseReceive = true;

        if (Session.getLoginPlatform().equals(LoginPlatform.GOOGLE_PLUS)){
            mName.setError(getString(R.string.invalid_email));
            mName.requestFocus();
        }
        else {
            mEmail.setError(getString(R.string.msg_error_sign_up_email_used));
            mEmail.requestFocus();
        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.SignUpErrorNickNameUsed event) {
        showProgress(false);
        mCountDownTimer.cancel();
        mResponseReceive = true;

        mUsername.setError(getString(R.string.msg_error_sign_up_nickname_used));
        mUsername.requestFocus();
    }

    /**
     * Clase para el eventp Countdown timer
     */
    public class TimeOutCountdown extends CountDownTimer {
        /**
         *
         * @param millisInFuture The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        public TimeOutCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showProgress(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mResponseReceive)
            {
                showProgress(false);
                this.cancel();
            }
        }
    }

}
