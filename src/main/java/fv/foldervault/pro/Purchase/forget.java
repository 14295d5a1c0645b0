/*
 * Runs a password-reset screen that starts at the email step: the OTP, new-password, confirm and
 * submit controls are hidden, and only the email field and verify button show. Tapping verify
 * first checks connectivity. When online, an AsyncTask shows a blocking loading dialog, posts
 * sendResetRequest back to the UI thread, and dismisses the dialog in onPostExecute; when offline,
 * an alert is shown instead. sendResetRequest has the account server mail a code and then shows the
 * code, new-password, confirm and submit controls; submit sends the code with the new password and,
 * once the server has changed it, opens Signin. The toolbar's home button behaves as back.
 * loadwebsite offers a dialog that opens or copies VaultFileHelper.memberLoginUrl.
 */
package fv.foldervault.pro.Purchase;

import app.gallery.DeviceVersion;
import app.gallery.StatusBarTinter;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.vault.util.NetworkChecker;
import app.vaultio.VaultFileHelper;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.theming.Theme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import messages.AlertHelper;
import toast.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class forget extends AppCompatActivity {
	private EditText password, confirmPassword, otp, email;
	private Button submitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int color = Theme.getActionBarColor(this);
		
		// Native status-bar colouring is preferred and the tinter is only a fallback; on devices
		// that support neither, the status bar keeps its default colour.
		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			getWindow().setStatusBarColor(color);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			StatusBarTinter tinter = new StatusBarTinter(this);
			tinter.setTintColor(color);
			tinter.setTintEnabled(true);
		}
		
		DeviceVersion.applyStyle(getDelegate());
		
		setContentView(R.layout.activity_new_forget_password);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		setSupportActionBar(toolbar);
		
		// The toolbar uses the same theme colour as the status bar so the two match.
		toolbar.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		
		getSupportActionBar().setTitle("Forget Password");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		
		email = (EditText)findViewById(R.id.email);
		
		otp = (EditText)findViewById(R.id.otp);
		password = (EditText)findViewById(R.id.password);
		confirmPassword = (EditText)findViewById(R.id.cpassword);
		submitButton = (Button)findViewById(R.id.submit);
		
		// These controls are hidden from the start so that the screen opens showing only the email
		// step.
		otp.setVisibility(View.GONE);
		password.setVisibility(View.GONE);
		confirmPassword.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		
		final  Button verifybutton = (Button)findViewById(R.id.verifycode);
		
		submitButton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
					confirmPassword.setError("Password mismatch");
					confirmPassword.requestFocus();
				} else {
					postReset(otp.getText().toString(), password.getText().toString());
				}
			}
		});
		
		verifybutton.setBackgroundColor(Theme.getActionBarColor(getApplicationContext()));
		verifybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				
				
				NetworkChecker checker = new NetworkChecker(getApplicationContext());
				
				// With no connection the task is never created, so no loading dialog appears and
				// the user only sees the no-network alert.
				if (checker.isNetworkConnected()) {
					AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
						ProgressDialog progressDialog;
						
						@Override
						protected Void doInBackground(Void... voids) {
							// doInBackground runs on a worker thread, so the call is posted to the
							// UI thread; apart from that posting, the background step does no work
							// of its own.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									sendResetRequest();
								}
							});
							return null;
						}
						
						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
							// progressDialog is assigned in onPreExecute, which AsyncTask always
							// runs before this method, so the field is set by the time it is
							// dismissed here.
							progressDialog.dismiss();
						}
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = new ProgressDialog(forget.this);
							progressDialog.setMessage(getString(R.string.loading));
							// The dialog cannot be cancelled, so it stays on screen until
							// onPostExecute dismisses it.
							progressDialog.setCancelable(false);
							progressDialog.show();
						}
					};
					asyncTask.execute();
				} else {
					AlertHelper alertHelper = new AlertHelper();
					// The empty runnable means that closing the alert triggers no further action.
					alertHelper.showAlert(forget.this, "" + getString(R.string.vinfo), getString(R.string.no_net), new Runnable()
					{
						@Override
						public void run() {
						}
						
						
					});
				}
				
			}
		});
	}
	
	public void sendResetRequest(){
		postReset("", "");
	}
	
	// The account server's password reset: the mail alone has a code mailed, the mail with the code
	// and a new password sets the password.
	private void postReset(final String code, final String newPassword) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				CloseableHttpClient client = HttpClientBuilder.create().build();
				HttpPost request = new HttpPost(VaultFileHelper.baseUrl + "jwt/user/reset_password");
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
					params.add(new BasicNameValuePair("email", email.getText().toString()));
					params.add(new BasicNameValuePair("code", code));
					params.add(new BasicNameValuePair("password", newPassword));
					request.setEntity(new UrlEncodedFormEntity(params));
					return EntityUtils.toString(client.execute(request).getEntity());
				} catch (Exception e) {
					e.printStackTrace();
					return "";
				} finally {
					try {
						client.close();
					} catch (IOException ignored) {
					}
				}
			}
			
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (!json.getBoolean("success")) {
						Toast.makeText(getApplicationContext(), "" + json.getJSONObject("data").get("message"), Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
					if (code.equals("")) {
						otp.setVisibility(View.VISIBLE);
						password.setVisibility(View.VISIBLE);
						confirmPassword.setVisibility(View.VISIBLE);
						submitButton.setVisibility(View.VISIBLE);
					} else {
						finish();
						startActivity(new Intent(getApplicationContext(), Signin.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Password reset failed, please try again", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			// The toolbar's up arrow has the same effect as the back key.
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void loadwebsite(View v) {
		AlertDialog.Builder alertDialogBuilder = new
				AlertDialog.Builder(this);
		alertDialogBuilder.
			   setMessage(getString(R.string.forogt_password_account));
		final Random rn1 = new Random();
		int random = rn1.nextInt(19);
		
			alertDialogBuilder.setTitle(getString(R.string.vinfo));
		
		alertDialogBuilder.setCancelable(true)
		.setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Concatenating with "" turns a null URL into the text "null" rather than throwing
				// at this point.
				String url = ""+VaultFileHelper.memberLoginUrl;
				try{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}catch (Exception e){}
			}
		}).setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				try {
					ClipboardManager clipboard = (ClipboardManager)
							getSystemService(CLIPBOARD_SERVICE);
					// "label" is only the clip's description; the copied text is the URL itself.
					ClipData clip = ClipData.newPlainText("label", VaultFileHelper.memberLoginUrl);
					clipboard.setPrimaryClip(clip);
					ToastHelper toast = new ToastHelper();
					toast.show(getString(R.string.message_link_copied), getApplicationContext());
				}catch(Exception ex){
					ToastHelper toast = new ToastHelper();
					toast.show(getString(R.string.please_install), getApplicationContext());
				}
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog and takes no other action.
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		
	}
	
	}
