/*
 * Collects the account email and checks it against Android's email pattern before anything is
 * stored. On submit, the address is saved to preferences. A TokenHelper token is passed with the
 * address to CipherUtil.encrypt, and the result is written to trash-table rows with an empty CD
 * and to the mail preferences. When online, a background task posts the encoded address and a
 * random code to the registration endpoint. It saves the code under "authcode" only when the
 * reply's status is 1. The skip actions, the offline path and each non-empty reply end by
 * finishing this activity and opening LockScreen.
 */
package fv.foldervault.pro.app.email;

import app.gallery.DeviceVersion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import android.accounts.AccountManager;

import app.vault.util.NetworkChecker;
import app.vault.util.TokenHelper;
import app.vaultio.VaultFileHelper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;

import fv.foldervault.pro.LockScreen;
import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.theming.Theme;

import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import cz.msebera.android.httpclient.ssl.SSLContexts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import ssl.HttpRequestConfig;

import android.util.Patterns;

import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import crypto.CipherUtil;

public class Email extends AppCompatActivity {

	public EditText emailField;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	static Email instance;
	private SharedPreferences prefs;
	TokenHelper dataHelper;
	/**
	 * Verification code drawn by the background task and kept on the activity so the result
	 * dialog's OK handler can save it. It is 0 until a code is drawn.
	 */
	int pendingCode=0;
	/**
	 * Set by the background task and read in onPostExecute, which checks its status only when a
	 * non-empty body was read from it.
	 */
	private HttpResponse response;
	/**
	 * Parsed reply body. It is set to null when parsing fails, so the OK handler saves no code in
	 * that case.
	 */
	private JSONObject statusJson;
	

	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static language from ConfigureApp is passed to VaultFileHelper.readLoadPref before
		// the theme and layout are set up.
		new ConfigureApp();
		String lang = ConfigureApp.language;
		VaultFileHelper.readLoadPref(getApplicationContext(), lang);
        setTheme(R.style.Theme_Document);

		if (DeviceVersion.supportsSystemBarBackgrounds()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else if (DeviceVersion.supportsTranslucentBars()) {
			setTheme(R.style.Theme_Document_Translucent);
		}

		VaultFileHelper.applyWindowTheme(this, getDelegate());
		
		setContentView(R.layout.email);

		dataHelper = new TokenHelper();
		instance = this; 
		// Mode 0 is MODE_PRIVATE. This field holds the mail preferences, separate from the "abc"
		// and "authcode" files used below.
		prefs = getSharedPreferences(getString(R.string.mail_pref), 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
		toolbar.setBackgroundColor(Theme.getActionBarColor(this));
		setSupportActionBar(toolbar);
		setTitle(getString(R.string.accountemail));
		
		emailField = (EditText) findViewById(R.id.txtemail);
		Button submit = (Button) findViewById(R.id.btndone);
		submit.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	
	        	// Nothing is stored or sent unless the text matches Patterns.EMAIL_ADDRESS;
	        	// otherwise the field shows the invalid_mail error.
	        	if(Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
	        		SQLiteDatabase database = VaultFileHelper.openDatabase();
	        		ContentValues cv = new ContentValues();
	        		SharedPreferences prefs = getSharedPreferences("abc", 0);
            		SharedPreferences.Editor editor = prefs.edit();
            		// commit writes synchronously, so the address is on disk before the encryption
            		// and database steps run.
            		editor.putString("xpm", ""+emailField.getText().toString()).commit();
            		String encrypted = "";
					try {
						
						// On a GeneralSecurityException the stack trace is printed and encrypted
						// stays empty, so an empty string is what reaches the database and
						// preferences.
						encrypted = CipherUtil.encrypt(dataHelper.storeDecodedToken(getApplicationContext(), dataHelper.buildEncodedToken(getApplicationContext())), emailField.getText().toString());
					} catch (GeneralSecurityException e1) {
						e1.printStackTrace();
					}
	        		cv.put("CD", encrypted);
		    		
		            // Only rows whose CD column is still empty are updated, so rows that already
		            // hold a value keep it. The database is closed right after.
		            database.update(VaultFileHelper.getTrashTable(), cv, "CD = ''", null);
		            database.close();
		            SharedPreferences.Editor prefsEditor = Email.this.prefs.edit();
		            prefsEditor.putString("mailid", encrypted);
		            prefsEditor.commit();
		            
		            // Without a connection, the code step is skipped entirely and the flow goes
		            // straight to LockScreen.
		            if(new NetworkChecker(getApplicationContext()).isNetworkConnected()){
		            	

						new AsyncTask<Void, Void, Void>() {

							private ProgressDialog progressDialog;
							private String body="";
							@Override
							protected Void doInBackground(Void... params) {
								
								// The address is matched again because this runs later on a worker
								// thread and reads the field's current text.
								if(Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()){
									
									Random rand = new SecureRandom();
									// nextInt(2)+1 is 1 or 2, and nextInt(10000) is 0 to 9999, so
									// the code always lies in 10000..29999. For example, draws of
									// 1 and 42 give (1+1)*10000+42 = 20042.
									Email.this.pendingCode = ((rand.nextInt(2) + 1) * 10000) + rand.nextInt(10000);
									
									// Both values are Base64-encoded twice with the DEFAULT flag,
									// which wraps long output and ends it with a line break,
									// before going into the form fields.
									final String emm = ""+Base64.encodeToString(Base64.encodeToString(emailField.getText().toString().getBytes(), Base64.DEFAULT).getBytes(), Base64.DEFAULT);
									final String otp = ""+Base64.encodeToString(Base64.encodeToString((""+pendingCode).getBytes(), Base64.DEFAULT).getBytes(), Base64.DEFAULT);

									SSLConnectionSocketFactory httpRequestExecutor = null;
									try {
				            			// If building the SSL context throws, the factory stays
				            			// null and is passed to the client builder as null.
				            			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial((KeyStore) null, (HttpRequestConfig) null).build();
				            			httpRequestExecutor = new SSLConnectionSocketFactory(sslContext, HttpsURLConnection.getDefaultHostnameVerifier());
				            		} catch (NoSuchAlgorithmException e1) {
				            			e1.printStackTrace();
				            		} catch (KeyManagementException e2) {
				            			e2.printStackTrace();
				            		} catch (KeyStoreException e3) {
				            			e3.printStackTrace();
				            		}
				            		HttpClient httpClient = HttpClientBuilder.create().setSSLSocketFactory(httpRequestExecutor).build();
				            		HttpEntityEnclosingRequestBase entityhttpPost = new HttpPost(VaultFileHelper.baseUrl+VaultFileHelper.extraPath+"registration.php");
				            		
				            		
				            		// Any failure while sending or reading is caught with no
				            		// action, which leaves body empty, so onPostExecute shows
				            		// nothing.
				            		try{
				            			
					            		
					            		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					                    
					                    nameValuePairs.add(new BasicNameValuePair("id",emm));
					                    nameValuePairs.add(new BasicNameValuePair("otp",""+otp));
					                    
					                    entityhttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				            		
				            			
				            			Email.this.response = httpClient.execute(entityhttpPost);
				            			final HttpEntity entity = Email.this.response.getEntity();
				            			
				            			if(entity != null){
				            				final InputStream instream = entity.getContent();  
				            				final BufferedReader reader = new BufferedReader(  
				            						new InputStreamReader(instream, StandardCharsets.ISO_8859_1), 8);  
				            				final StringBuilder sb = new StringBuilder();  
				            				String line = null;  
				            				try {
				            					while ((line = reader.readLine()) != null) {  
				            						sb.append(line + "\n");  
				            					}  
				            					body = sb.toString();  
				            				} finally {
				            					reader.close();
				            				}
				            			}
				            			
				            		}catch(final Exception e){
				            			
				            		}
									
								}

								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								// progressDialog is null if onPreExecute failed to build it; the
								// try keeps that from stopping the result handling.
								try {
									progressDialog.dismiss(); 
								}catch(final Exception e){
									
								}
								// An empty body leaves the activity open with no dialog. A non-200
								// status with a body skips the dialog and goes straight to
								// LockScreen.
								if(!body.equals("")){
									if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
										AlertDialog.Builder builder = new AlertDialog.Builder(Email.this);
										
										try {
											statusJson = new JSONObject(body);
											// A reply such as {"status":1} shows mailsent, while
											// any other status or an unparsable body shows
											// mailerror.
											if(statusJson.getInt("status") == 1){
												builder.setMessage("\n"+getString(R.string.mailsent));
											}else{
												builder.setMessage("\n"+getString(R.string.mailerror));
											}
										} catch (JSONException e) {
											statusJson = null;
											builder.setMessage("\n"+getString(R.string.mailerror));
											e.printStackTrace();
										}
										
										builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												try {
													// The code is saved under "authcode"/"code" only
													// when the parsed status was 1. Either way, the
													// activity then finishes and opens LockScreen.
													if(statusJson != null && statusJson.getInt("status") == 1){
														SharedPreferences prefs = getSharedPreferences("authcode", 0);
										        		SharedPreferences.Editor editor = prefs.edit();
										        		editor.putInt("code", pendingCode).commit();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												

					            				finish();
					    	                	Intent i = new Intent(getApplicationContext(), LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	                	startActivity(i);
									        }
								       });
										
										AlertDialog alert11 = builder.create();
									    alert11.show();
									}else{
										finish();
				    	                Intent i = new Intent(getApplicationContext(), LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	                startActivity(i);
									}
									
								}
								
							}
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								try {
									progressDialog = new ProgressDialog(Email.this);
									progressDialog.setMessage(getString(R.string.loading));
									// The dialog cannot be cancelled, so the user waits until
									// onPostExecute dismisses it.
									progressDialog.setCancelable(false);
									progressDialog.show();
								}catch(final Exception e){
									
								}
							}
							
						}.execute();
		            }else{
		            	
		            	finish();
    	                Intent i = new Intent(getApplicationContext(), LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                startActivity(i);
		            }
	        	}else{
	        		emailField.setError(getString(R.string.invalid_mail));
	        	}
	        }
		});
		
		DeviceVersion.styleButton(submit);
		DeviceVersion.styleEditText(emailField);
	}

	/**
	 * Leaves without storing an address: finishes this activity and starts LockScreen in a new
	 * task.
	 */
	public void skip(View v){
		finish();
		Intent i = new Intent(getApplicationContext(), LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(i);
	}

	public void choose(View v) {
        // Limits the chooser to Google accounts and always prompts. The result returns to
        // onActivityResult with request code 100.
        String[] accountTypes = { "com.google" };
        Intent intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, true, null, null, null,
                null);
        startActivityForResult(intent, 100);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
		    // "authAccount" is the AccountManager key for the chosen account's name, which then
		    // fills the email field for the user to submit.
		    String accountName = data.getStringExtra("authAccount");
		    emailField.setText(accountName);
		}

	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen, without opening LockScreen as the skip actions do.
		finish();
	}

	/**
	 * Menu-item version of skip with the same effect.
	 */
	public void skipnow(MenuItem item) {
		finish();
		Intent i = new Intent(getApplicationContext(), LockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(i);
	}

}
