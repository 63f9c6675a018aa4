// Stand-in for Google Play services' account sign-in screen, the resolution of a SIGN_IN_REQUIRED
// ConnectionResult. Its button signs the typed account in and returns RESULT_OK; Back returns
// RESULT_CANCELED. The account stays signed in (for this process) until Games.signOut.
package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {
    /** The signed-in account, null while nobody is signed in. */
    public static String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setId(android.R.id.edit);
        name.setText("player");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = name.getText().toString();
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }
}
