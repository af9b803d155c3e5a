// Stand-in for the Google account chooser that Google sign-in opens: a plain screen where the person
// types an e-mail address and confirms. It finishes with RESULT_OK and the e-mail in EXTRA_EMAIL;
// backing out finishes with RESULT_CANCELED and no data. Tests find the views by the ids below.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GoogleSignInStandInActivity extends Activity {

    public static final String EXTRA_EMAIL = "email";

    /** The EditText for the e-mail address. */
    public static final int EMAIL_INPUT_ID = android.view.View.generateViewId();
    /** The Button that signs in with the e-mail entered. */
    public static final int OK_BUTTON_ID = android.view.View.generateViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Iniciar sesión con Google");
        layout.addView(title);

        final EditText email = new EditText(this);
        email.setId(EMAIL_INPUT_ID);
        email.setHint("Correo electrónico");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);

        Button ok = new Button(this);
        ok.setId(OK_BUTTON_ID);
        ok.setText("Aceptar");
        ok.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                email.setError("Correo electrónico no válido");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, address));
            finish();
        });
        layout.addView(ok);

        setContentView(layout);
    }
}
