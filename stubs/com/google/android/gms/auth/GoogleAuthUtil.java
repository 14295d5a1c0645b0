// Stand-in for play-services-auth-base's com.google.android.gms.auth.GoogleAuthUtil, the OAuth token
// source GoogleAccountCredential asks; without Google Play Services it cannot run here. It grants a
// token only for the account signed in through GoogleSignIn: one random token per account and scope,
// kept until clearToken drops it (the Drive stand-in server accepts any bearer token).
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final String PREFS = "gms_auth_tokens";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || accountName == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("The account " + accountName + " is not signed in.");
        }
        SharedPreferences tokens = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = accountName + " " + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            byte[] random = new byte[24];
            new SecureRandom().nextBytes(random);
            StringBuilder sb = new StringBuilder("ya29.");
            for (byte b : random) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        SharedPreferences tokens = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokens.edit();
        for (Map.Entry<String, ?> entry : tokens.getAll().entrySet()) {
            if (entry.getValue().equals(token)) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }
}
