// Stand-in for the Facebook login dialog: a plain screen where the person types a first name, last
// name and e-mail and confirms. It finishes with RESULT_OK and the three values as extras; backing
// out finishes with RESULT_CANCELED. It is started for REQUEST_CODE (the code the real SDK's login
// uses). Tests find the views by the ids below.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen that asks for first name, last name and e-mail and returns them as extras. The
 * EXTRA_PERMISSIONS list set by LoginManager is never read, and nothing is asked about it, whereas
 * the real Facebook login asks the person to grant the requested permissions.
 */
public class FacebookLoginStandInActivity extends Activity {

    public static final int REQUEST_CODE = 64206;

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_EMAIL = "email";

    public static final int FIRST_NAME_INPUT_ID = View.generateViewId();
    public static final int LAST_NAME_INPUT_ID = View.generateViewId();
    public static final int EMAIL_INPUT_ID = View.generateViewId();
    public static final int OK_BUTTON_ID = View.generateViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Iniciar sesión con Facebook");
        layout.addView(title);

        final EditText firstName = input(layout, FIRST_NAME_INPUT_ID, "Nombre", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        final EditText lastName = input(layout, LAST_NAME_INPUT_ID, "Apellido", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        final EditText email = input(layout, EMAIL_INPUT_ID, "Correo electrónico", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        Button ok = new Button(this);
        ok.setId(OK_BUTTON_ID);
        ok.setText("Aceptar");
        ok.setOnClickListener(v -> {
            String first = firstName.getText().toString().trim();
            String last = lastName.getText().toString().trim();
            String address = email.getText().toString().trim();
            if (first.isEmpty()) {
                firstName.setError("Escribe el nombre");
            } else if (last.isEmpty()) {
                lastName.setError("Escribe el apellido");
            } else if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                email.setError("Correo electrónico no válido");
            } else {
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_FIRST_NAME, first)
                        .putExtra(EXTRA_LAST_NAME, last)
                        .putExtra(EXTRA_EMAIL, address));
                finish();
            }
        });
        layout.addView(ok);

        setContentView(layout);
    }

    private EditText input(LinearLayout layout, int id, String hint, int variation) {
        EditText text = new EditText(this);
        text.setId(id);
        text.setHint(hint);
        text.setSingleLine(true);
        text.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        layout.addView(text);
        return text;
    }
}
