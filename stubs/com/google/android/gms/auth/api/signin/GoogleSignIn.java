// Stand-in for play-services-auth's com.google.android.gms.auth.api.signin.GoogleSignIn: without
// Google Play Services the library's sign-in cannot run here. The signed-in account is the one the
// sign-in intent (SignInStandInActivity) saved in the library's own Storage; none before.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.Storage;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
