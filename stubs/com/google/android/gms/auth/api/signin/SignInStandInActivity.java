// Stand-in for the Google account picker of Google Play Services: a plain sign-in screen. The mail
// typed (android.R.id.input) becomes the signed-in Google account when "Sign in" (android.R.id.button1)
// is tapped: it is saved in play-services' Storage and returned as "googleSignInAccount", as the
// library's sign-in activity returns it. Back cancels: no account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.Storage;

public class SignInStandInActivity extends Activity {
    static final String EXTRA_OPTIONS = "options";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("Sign in with your Google account");
        final EditText mail = new EditText(this);
        mail.setId(android.R.id.input);
        mail.setHint("Email");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        layout.addView(title);
        layout.addView(mail);
        layout.addView(signIn);
        setContentView(layout);
        setResult(RESULT_CANCELED);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mail.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
                    mail.setError("Enter your Google account's email");
                    return;
                }
                GoogleSignInOptions options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
                GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(name, "com.google"));
                Storage.getInstance(SignInStandInActivity.this).saveDefaultGoogleSignInAccount(account,
                        options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN);
                setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
                finish();
            }
        });
    }
}
