/*
 * Base64-decodes token strings and saves the results in the private SharedPreferences file "abc".
 * storeDecodedToken stores a decoded token under "xpde". buildEncodedToken decodes a resource
 * string, prefixes values from the app, re-encodes the result and stores it under "xpen". Both
 * methods write with commit, which blocks until the write finishes, and both return the stored
 * value.
 */
package app.vault.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import fv.foldervault.pro.R;
import app.vaultio.VaultFileHelper;

import java.nio.charset.StandardCharsets;

public class TokenHelper {
    public String storeDecodedToken(Context context, String token){
        String byteArray = new String(Base64.decode(token, Base64.DEFAULT));
        SharedPreferences prefs = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtr = prefs.edit();
        edtr.putString("xpde", ""+byteArray).commit();
        return byteArray;
    }

    public String buildEncodedToken(Context context){
        // The resource is decoded twice, so it must be Base64 of Base64; malformed input makes
        // Base64.decode throw IllegalArgumentException.
        String byteArray = new String(Base64.decode(context.getString(R.string.token), Base64.DEFAULT), StandardCharsets.UTF_8);
        String token = new String(Base64.decode(byteArray, Base64.DEFAULT), StandardCharsets.UTF_8);
        String reqToken = VaultFileHelper.vaultTable + context.getPackageName() + token;
        // Base64.DEFAULT wraps its output with line breaks, so the stored value ends with a
        // newline.
        String encToken = Base64.encodeToString(reqToken.getBytes(), Base64.DEFAULT);
        SharedPreferences prefs = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtr = prefs.edit();
        edtr.putString("xpen", ""+encToken).commit();
        return encToken;
    }
}
