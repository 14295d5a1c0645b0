// Stand-in for play-services-auth's com.google.android.gms.auth.api.signin.GoogleSignInClient: its
// sign-in intent opens the plain sign-in screen SignInStandInActivity instead of Google Play Services.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInStandInActivity.class).putExtra(SignInStandInActivity.EXTRA_OPTIONS, options);
    }
}
