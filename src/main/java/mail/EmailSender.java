package mail;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.vaultio.VaultFileHelper;
import fv.foldervault.pro.R;
import toast.ToastHelper;

/**
 * Mails a locked folder's PIN to the account's mail address through the account server
 * (VaultFileHelper.baseUrl + extraPath + "send_pin.php"). The server mails it and answers
 * {"status":1}; the user is then told whether the mail went out.
 * Fields, encoded as forgot_password.php's: id = Base64(Base64(mail)), pin = Base64(Base64(pin)),
 * folder = the folder's name.
 */
public class EmailSender {

    public void send(final String mail, final String pin, final String folderName, final Context context) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                try {
                    String form = "id=" + URLEncoder.encode(twiceBase64(mail), "UTF-8")
                            + "&pin=" + URLEncoder.encode(twiceBase64(pin), "UTF-8")
                            + "&folder=" + URLEncoder.encode(folderName, "UTF-8");
                    URL url = new URL(VaultFileHelper.baseUrl + VaultFileHelper.extraPath + "send_pin.php");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    if (connection.getResponseCode() != 200) {
                        connection.disconnect();
                        return false;
                    }
                    StringBuilder body = new StringBuilder();
                    String line;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        while ((line = reader.readLine()) != null) {
                            body.append(line);
                        }
                    }
                    connection.disconnect();
                    return new JSONObject(body.toString()).getInt("status") == 1;
                } catch (Exception e) {
                    Log.e("EmailSender", "sending the PIN mail failed", e);
                    return false;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                new ToastHelper().show(context.getString(sent ? R.string.mailsent : R.string.mailerror), context);
            }
        }.execute();
    }

    private static String twiceBase64(String text) {
        String once = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        return Base64.encodeToString(once.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
