/*
 * Runs a two-step password reset over the websocket. The first button sends only the e-mail. The
 * second sends the same e-mail with the token and the SHA-256 hash of the new password. Replies
 * come back as bus events: UserInfo confirms where the token went, UserResetPassword closes the
 * screen or marks the token field, and UserNotFound marks the e-mail field.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabBooker.common.HashTools;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.UserResetPasswordRqst;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * Restablece la contraseña: primero pide un código para el correo, luego cambia la contraseña con
 * ese código.
 */
public class RestorePasswordActivity extends AppCompatActivity {

    private EditText mEmail;
    private EditText mToken;
    private EditText mNewPassword;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_password);

        mEmail = (EditText) findViewById(R.id.restore_email);
        mToken = (EditText) findViewById(R.id.restore_token);
        mNewPassword = (EditText) findViewById(R.id.restore_new_password);
        mStatus = (TextView) findViewById(R.id.restore_status);

        ((Button) findViewById(R.id.btn_send_token)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail is needed for this step; nothing is sent while it is empty.
                if (TextUtils.isEmpty(mEmail.getText())) {
                    mEmail.setError(getString(R.string.msg_error_mandatory_field));
                } else {
                    // A null token and hash mark this as the token request.
                    sendResetPassword(null, null);
                }
            }
        });

        ((Button) findViewById(R.id.btn_restore_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mToken.getText())) {
                    mToken.setError(getString(R.string.msg_error_mandatory_field));
                } else if (mNewPassword.getText().length() < 6) {
                    mNewPassword.setError(getString(R.string.error_invalid_password));
                } else {
                    // Only the hash of the new password leaves the device.
                    sendResetPassword(mToken.getText().toString(), HashTools.getHash(mNewPassword.getText().toString()));
                }
            }
        });

        // Registration comes after the views are bound, because every handler writes to them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Without a token the server sends one to the e-mail; with it, the password changes.
     */
    private void sendResetPassword(String token, String newPasswordHash) {
        UserResetPasswordRqst userResetPasswordRqst = new UserResetPasswordRqst();
        userResetPasswordRqst.setMsgVer(1);
        userResetPasswordRqst.setClassName("co.com.elrelin.taxi.dto.user.UserResetPasswordRqst");
        // The address is read at send time and lowercased, so both steps send the same text
        // however it was typed.
        userResetPasswordRqst.setEmail(mEmail.getText().toString().toLowerCase());
        userResetPasswordRqst.setPasswordResetToken(token);
        userResetPasswordRqst.setNewUserPassword(newPasswordHash);
        WebSocketHelper.getWebSocketFactory().sendMessage(new Gson().toJson(userResetPasswordRqst));
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserInfo event) {
        mStatus.setText(getString(R.string.msg_restore_token_sent, event.obj.getEmail()));
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserResetPassword event) {
        // Only a confirmed change closes the screen.
        if (event.obj.isChanged()) {
            Toast.makeText(this, R.string.msg_password_changed, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The screen stays open so the code can be corrected and sent again.
            mToken.setError(getString(R.string.msg_password_not_changed));
        }
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.UserNotFound event) {
        // The e-mail is the input both requests depend on, so the error is shown on that field.
        mEmail.setError(getString(R.string.err_summary_2001));
    }
}
