/*
 * Builds the settings screen's "more" list and runs the action behind each row: sharing, rating,
 * help, about, tutorial, support link, contact email and update checks. onCreateView inflates the
 * layout and wires both the row and its label to the same method. The update check fetches an
 * encoded JSON document on an AsyncTask, decodes it and caches the text under "updatecontent" in
 * the GETLAST preferences, then hands the parsed object to showUpdateDialog. Without a network it
 * reuses that cached text. The contact row routes through showAppLogDialog, which passes a
 * prepared mailto intent and device details to UnlockFlow.LogExportTask.
 */
package app.settings;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cz.msebera.android.httpclient.HttpEntity;

import fv.foldervault.pro.R;
import fv.foldervault.pro.app.ConfigureApp;
import fv.foldervault.pro.app.common.MyTextView;
import fv.foldervault.pro.app.features.About_us;
import fv.foldervault.pro.app.theming.Theme;
import fv.foldervault.pro.app.tutorial.Tutorial;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import app.unlock.UnlockFlow;
import app.vault.util.NetworkChecker;
import app.vaultio.VaultFileHelper;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import toast.ToastHelper;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

public class MoreFragment extends Fragment {
	private MyTextView checkUpdateText;
	private LinearLayout checkUpdateLayout;
	/**
	 * Filled from PackageInfo.versionCode in onCreateView; stays 0 if the package lookup throws.
	 */
	private int appVersionCode;
	/**
	 * Holds the raw body of the last update response; doInBackground returns this field, so a
	 * response with no entity returns whatever an earlier check left here.
	 */
	String newsContent = "";
	LinearLayout shareLayout,fbLayout,moreLayout,localiLayout,helpLayout,tutorialLayout,aboutLayout,contactLayout,rateAppLayout,whatsNewLayout;
	MyTextView shareText,fbText,moreText,localiText,helpText,tutorialText,aboutText,contactText,rateAppText,whatsNewText;

	/**
	 * Opened as the private "myapp" preferences in onCreateView.
	 */
	private SharedPreferences prefs;                 
	private String tempValue = "";
	private String tempValue2 = "";
	private void rateApp() {
		openPlayStoreListing();
	}
	/**
	 * Creates the fragment with an empty argument bundle.
	 */
	public static MoreFragment newInstance(int position) {
		Bundle b = new Bundle();
		MoreFragment fragment = new MoreFragment();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Offers a support link the user can copy to the clipboard; the dialog has no button that
	 * opens it.
	 */
	private void showSupportTicketDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.upgrade_web1));
		builder.setTitle(getString(R.string.vinfo));
		builder.setCancelable(true);
		builder.setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// A missing activity or clipboard failure is swallowed here, so the user then sees
				// no confirmation toast.
				try {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("label", "https://appmaker.example/support/");
					clipboard.setPrimaryClip(clip);
					new ToastHelper().show(getString(R.string.message_link_copied), getActivity());
				} catch (Exception e) {
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Compares the installed version with details' "ver" and shows either an update prompt with
	 * the "notes" text or a latest-version message. Any parse or lookup failure falls to the final
	 * catch and shows a toast.
	 */
	private void showUpdateDialog(final JSONObject details){
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// versionName must parse as a double; for example "2.1" against a "ver" of 2.3 takes
			// the update branch, while "2.3" or "2.4" shows the latest-version message.
			double vers = Double.valueOf(pInfo.versionName);
			if(vers<details.getDouble("ver")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				TextView title = new TextView(getActivity());
				title.setTextSize(20);
				try {
					// The title repeats "ver" as a string, so a value of 2.3 reads as the update
					// label followed by " (2.3)".
					title.setText(getString(R.string.update)+" ("+details.getString("ver")+")");
				} catch (JSONException e) {
					e.printStackTrace();
					title.setText(getString(R.string.update));
				}
				title.setPadding(40, 20, 40, 20);
				title.setBackgroundColor(Theme.getActionBarColor(getActivity()));
				title.setTextColor(ContextCompat.getColor(getActivity(), R.color.whitecolor));
				builder.setCustomTitle(title);
				builder.setMessage(details.getString("notes"));
				AlertDialog dialog = builder.create();
				// A "must" value of "yes" gives the dialog only the UPDATE button; any other value
				// also adds a cancel button that just closes it.
				if(details.getString("must").equals("yes")){
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,"UPDATE", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							try {
								// The "url" key is read only on tap, so a missing or bad URL is
								// printed and the tap does nothing.
								i.setData(Uri.parse(details.getString("url")));
								startActivity(i);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					dialog.show();
				}else{
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,"UPDATE", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							try {
								i.setData(Uri.parse(details.getString("url")));
								startActivity(i);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.show();
				}
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.latest_version));
				builder.setCancelable(true);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}catch (Exception e){
			Toast.makeText(getActivity(), "Could not check at this time, Please try again later", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Asks whether to include the app log and sends the feedback email with a "yes" or "no"
	 * answer. Listeners are replaced after show() because getButton returns null before the dialog
	 * is shown; since these View listeners bypass auto-dismiss, each one calls dismiss() itself.
	 */
	private void showAppLogDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		TextView title = new TextView(getContext());
		title.setTextSize(20);
		title.setText(getString(R.string.app_log));
		title.setPadding(40, 20, 40, 20);
		title.setBackgroundColor(Theme.getActionBarColor(getContext()));
		title.setTextColor(ContextCompat.getColor(getContext(), R.color.whitecolor));
		builder.setCustomTitle(title);
		builder.setMessage(getString(R.string.sen_log));
		builder.setNegativeButton(getString(R.string.nooo), null);
		builder.setNeutralButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.ok), null);
		AlertDialog aru = builder.create();
		aru.show();
		aru.setCancelable(true);
		// Forces the negative and positive buttons visible and tints all three with the action bar
		// color.
		aru.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
		aru.getButton(AlertDialog.BUTTON_POSITIVE)
				.setVisibility(View.VISIBLE);
		int selectedColor = Theme.getActionBarColor(getActivity());
		aru.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(selectedColor);
		aru.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {      
				aru.dismiss();
				// The non-empty "text" argument makes sendFeedback use the app-name subject rather
				// than the localization one.
				sendFeedback("text", "yes");
			}
		});

		aru.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(selectedColor);
		aru.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				aru.dismiss();
				sendFeedback("text", "no");
			}
		});
		aru.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(selectedColor);
		aru.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				aru.dismiss();
			}
		});
	}

	/**
	 * Hides the new-folder and empty items and shows the rate item while this fragment is active;
	 * it needs the host menu to contain all three ids, or findItem returns null.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem it_1 = menu.findItem(R.id.newfolder);
		MenuItem it_2 = menu.findItem(R.id.empty);
		MenuItem it_3 = menu.findItem(R.id.action_rate);
		it_3.setVisible(true);
		it_1.setVisible(false);
		it_2.setVisible(false);
	}
	/**
	 * Online, it fetches and caches fresh update data; offline, it falls back to the cached
	 * "updatecontent" text and shows the no-network toast only when nothing was ever cached.
	 */
	public void checkForUpdates() {
		NetworkChecker cd = new NetworkChecker(getActivity());
		boolean net = cd.isNetworkConnected();
		// GETLAST stores the check timestamps and the decoded update JSON, shared by both
		// branches.
		final SharedPreferences sharedPrefs = getActivity().getSharedPreferences("GETLAST",	Context.MODE_PRIVATE);
		if(net){
			class SendPostReqAsyncTask extends AsyncTask<Void, Void, String> {
				String url;
				ProgressDialog prg;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					url=VaultFileHelper.androidApiBase+"news.php";
					prg = new ProgressDialog(getActivity());
					prg.setMessage(getString(R.string.loading));
					// The non-cancelable progress dialog keeps the user waiting until
					// onPostExecute dismisses it.
					prg.setCancelable(false);
					prg.show();
				}

				@Override
				protected String doInBackground(Void... params) {
					InputStream inputStream = null;
					// Both timestamps are written before the request runs, so they record the
					// attempt even when it fails.
					sharedPrefs.edit().putLong("checkupdate", System.currentTimeMillis()).commit();
					sharedPrefs.edit().putLong("updatelocal", System.currentTimeMillis()).commit();
					// A new client is built per check and closed in the finally block.
					final HttpClient httpClient = HttpClientBuilder.create().build();
					HttpPost httpget = new HttpPost(VaultFileHelper.baseUrl+VaultFileHelper.extraPath+"news.php");
					try {
						HttpEntity httpEntity = httpClient.execute(httpget).getEntity();
						inputStream = null;
						if (httpEntity != null) {
							inputStream = httpEntity.getContent();
							// Each line gets a trailing newline, including the last one, before
							// the body is stored in newsContent.
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1), 8);
							StringBuilder stringBuilder = new StringBuilder();
							String line = null;
							while ((line = bufferedReader.readLine()) != null) {
								stringBuilder.append(line + "\n");
							}
							newsContent = stringBuilder.toString();

							bufferedReader.close();
							inputStream.close();
						}
					} catch (Exception exception) {
						// Returning null makes onPostExecute show the retry toast without touching
						// the cache.
						return null;
					} finally {
						// The stream may already be closed by the normal path; a second close
						// error is ignored.
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception e) {
							}
						}
						try {
							((CloseableHttpClient) httpClient).close();
						} catch (Exception e) {
						}
					}


					return newsContent;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try {
						// Dismissal sits in a try because the hosting activity may be gone by the
						// time the task finishes.
						prg.dismiss();
					} catch (Exception e) {
					}

					if (result == null) {
						Toast.makeText(getActivity(), "Could not check at this time, Please try again later", Toast.LENGTH_SHORT).show();
						return;
					}
					String str="";
					try {
						// The response is Base64-encoded twice
						byte[] data = Base64.decode(result, Base64.DEFAULT);
						String text = new String(data, StandardCharsets.UTF_8);
						byte[] data2 = Base64.decode(text, Base64.DEFAULT);
						String text2 = new String(data2, StandardCharsets.UTF_8);
						if (result == null) {
							return;
						}
						// The decoded text is committed to the cache and then read back, so str
						// equals text2 and the offline path later reuses the same string.
						sharedPrefs.edit().putString("updatecontent",(text2)).commit();
						str=sharedPrefs.getString("updatecontent", "");
					} catch (Exception e) {
						Toast.makeText(getActivity(), "Could not check at this time, Please try again later", Toast.LENGTH_SHORT).show();
						return;
					}
					// A cached string that is not valid JSON is dropped silently here, with no
					// toast.
					try {
						JSONObject json = new JSONObject(str);
						showUpdateDialog(json);
					}catch (Exception e){}
				}
			}
			SendPostReqAsyncTask s = new SendPostReqAsyncTask();
			s.execute();
		}else{
			// Offline fallback; str stays "" until a successful online check has stored a decoded
			// response.
			String str = sharedPrefs.getString("updatecontent", "");
			if (str.equals("")) {
				ToastHelper n = new ToastHelper();
				n.show(getString(R.string.no_net), getActivity());
			} else {
				try {
					JSONObject json = new JSONObject(str);
					showUpdateDialog(json);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	public void openFacebook() {
	}

	public void showHelpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getActivity().getString(R.string.helpdoc));
		builder.setTitle(getActivity().getString(R.string.vinfo));
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				try {
					String url = VaultFileHelper.androidApiBase+VaultFileHelper.helpPath;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} catch (Exception e) {
					new ToastHelper().show(getString(R.string.please_install), getActivity());
				}
			}
		});
		builder.setNeutralButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				try {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("label", VaultFileHelper.androidApiBase+VaultFileHelper.helpPath);
					clipboard.setPrimaryClip(clip);
					new ToastHelper().show(getString(R.string.message_link_copied), getActivity());
				} catch (Exception e) {
					new ToastHelper().show(getString(R.string.please_install), getActivity());
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * An empty str builds the localization email with device and app version details; any other
	 * value shows the app-log dialog instead and sends nothing from here.
	 */
	public void sendContactEmail(String str) {
		String[] recipient = new String[1];
		String[] ccc = new String[1];
		recipient[0] = getString(R.string.contact);//TO EMAIL ID
		ccc[0] = "";
		// setData runs after setType and clears the type, so the intent matches on the mailto:
		// scheme alone.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);  
		emailIntent.setType("text/plain");
		emailIntent.setData(Uri.parse("mailto:"));

		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
		emailIntent.putExtra(Intent.EXTRA_CC, ccc);
		// The empty-string case uses the localization subject; any other value uses the app name
		// followed by " (Android)".
		if(str.equals("")) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.volu));
		}else{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.app_name)+" (Android)");
		}

		try {
			String deviceModel = Build.MODEL;
			int buildVersion = Build.VERSION.SDK_INT;
			// For a non-empty str the intent built above is left unused, because showAppLogDialog
			// builds its own through sendFeedback.
			if(str.equals("")) {
				emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.localization) + " OS Version: " + buildVersion + "\nModel: " + deviceModel + "\nApp Version: " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "\nApp Name " + getString(R.string.app_name));

			}else{
				showAppLogDialog();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			// The chooser lets the user pick an email app; a failed launch is ignored.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.contactsupport)));
		} catch (Exception e) {
		}
	}
	/**
	 * Builds the same mailto intent as sendContactEmail and hands it, with the SDK level, device
	 * model and the user's answer, to UnlockFlow.LogExportTask, which runs asynchronously. Only
	 * "yes" and "no" start the task; any other answer does nothing.
	 */
	public void sendFeedback(String str, String answer) {
		String[] recipient = new String[1];
		String[] ccc = new String[1];
		recipient[0] = getString(R.string.contact);//TO EMAIL ID
		ccc[0] = "";
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("text/plain");
		emailIntent.setData(Uri.parse("mailto:"));

		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
		emailIntent.putExtra(Intent.EXTRA_CC, ccc);
		if(str.equals("")) {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.volu));
		}else{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.app_name)+" (Android)");
		}
		try {
			String deviceModel = Build.MODEL;
			int buildVersion = Build.VERSION.SDK_INT;
			if(answer.equals("no")){
				new UnlockFlow.LogExportTask(answer,buildVersion,deviceModel,emailIntent,getActivity()).execute();
			}else if(answer.equals("yes")){
				new UnlockFlow.LogExportTask(answer,buildVersion,deviceModel,emailIntent,getActivity()).execute();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void openMore() {
	}

	public void openAbout() {
		Intent i = new Intent(getActivity(),About_us.class);

		startActivity(i);
	}

	/**
	 * Enables the options menu so onPrepareOptionsMenu runs for this fragment.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setHasOptionsMenu(true);
	}
	/**
	 * Opens the store listing for this app's own package name through ACTION_VIEW; every failure,
	 * including a missing activity or no handler, is swallowed.
	 */
	void openPlayStoreListing() {
		try {try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id="
							+ getActivity().getPackageName())));
		} catch (Exception e) {
		}} catch( Exception e ){
		}
	}
	/**
	 * Opens a share chooser with the share subject and text from resources; a failure is ignored,
	 * so the user sees nothing.
	 */
	public void shareApp(){
		try {
			String message = getResources().getString(R.string.sharemailtitle);
			Intent emailIntent = new Intent(	android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent
					.putExtra(android.content.Intent.EXTRA_SUBJECT, message);
			emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
					R.string.sharetext));
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.setting_share)));
		} catch (Exception e) {
		}
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Language preferences are loaded before inflating, so the layout's text views pick up the
		// configured language.
		String language = new ConfigureApp().language;
		VaultFileHelper.readLoadPref(getActivity(), language);

		View v = inflater.inflate(R.layout.more, container, false);

		// A failed lookup leaves appVersionCode at 0.
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			appVersionCode = pInfo.versionCode;
		} catch (Exception e) {
		}

		prefs = getActivity().getSharedPreferences(
				"myapp", Context.MODE_PRIVATE);

		whatsNewLayout = (LinearLayout)v.findViewById(R.id.whatsnew);
		whatsNewText = (MyTextView)v.findViewById(R.id.whatsnewtext);
		whatsNewText
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}});
		whatsNewLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
			}
		});
		shareLayout = (LinearLayout)v.findViewById(R.id.sharelayout);
		shareText = (MyTextView)v.findViewById(R.id.share);

		View supportLayout = v.findViewById(R.id.supporticket);
		View supportText = v.findViewById(R.id.supticket);
		supportLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showSupportTicketDialog();
			}
		});
		supportText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showSupportTicketDialog();
			}
		});

		checkUpdateLayout = (LinearLayout)v.findViewById(R.id.checkupdate);
		checkUpdateText = (MyTextView)v.findViewById(R.id.checkupdatetext);
		fbLayout = (LinearLayout)v.findViewById(R.id.fblayout);
		fbText = (MyTextView)v.findViewById(R.id.fb);
		moreText = (MyTextView)v.findViewById(R.id.more);
		moreLayout = (LinearLayout)v.findViewById(R.id.morelayout);
		localiLayout = (LinearLayout)v.findViewById(R.id.localilayout);
		localiText = (MyTextView)v.findViewById(R.id.locali);
		helpText = (MyTextView)v.findViewById(R.id.help);
		helpLayout = (LinearLayout)v.findViewById(R.id.helplayout);
		aboutText = (MyTextView)v.findViewById(R.id.about_layout_item);
		aboutLayout = (LinearLayout)v.findViewById(R.id.about_layout);
		tutorialLayout = (LinearLayout)v.findViewById(R.id.tutlayout);
		tutorialText = (MyTextView)v.findViewById(R.id.tut);
		rateAppLayout = (LinearLayout)v.findViewById(R.id.rate_app);
		rateAppText = (MyTextView)v.findViewById(R.id.rateapptext);
		contactLayout = (LinearLayout)v.findViewById(R.id.contactus);
		contactText = (MyTextView)v.findViewById(R.id.cus);
		// Each item wires both its row layout and its text view to the same method, so a tap on
		// the label or elsewhere in the row acts the same.
		tutorialText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTutorial();
			}});
		tutorialLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openTutorial();
			}
		});


		rateAppLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				rateApp();
			}
		});
		rateAppText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				rateApp();
			}
		});
		helpText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				showHelpDialog();
			}}); 
		helpLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showHelpDialog();
			}
		});
		aboutText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				openAbout();
			}}); 
		aboutLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openAbout();
			}
		});
		// The localization row passes "", taking the email branch of sendContactEmail.
		localiText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View arg0) {
				sendContactEmail("");
			}
		});
		localiLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendContactEmail("");
			}
		});
		// The contact row passes "remove", a non-empty value that routes to the app-log dialog.
		contactLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				sendContactEmail("remove");
			}
		});
		contactText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				sendContactEmail("remove");
			}}); 
		moreText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View arg0) {
				openMore();
			}
		});
		moreLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openMore();
			}
		});
		fbLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				openFacebook();
			}
		});
		fbText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				openFacebook();
			}}); 
		shareLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				shareApp();
			}
		});
		shareText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				shareApp();
			}}); 
		// Both update views start a network check, and each tap starts a separate task.
		checkUpdateLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				checkForUpdates();
			}
		});
		checkUpdateText.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				checkForUpdates();
			}}); 
		return v;
	}

	/**
	 * Marks the first-run flag "isit" as "over" in APPFIRST before launching the tutorial, and
	 * tags the intent with "from" = "settings".
	 */
	public void openTutorial() {
		getActivity().getSharedPreferences("APPFIRST", Context.MODE_PRIVATE).edit().putString("isit","over").commit();
		Intent i = new Intent(getActivity(),Tutorial.class);
		i.putExtra("from", "settings");
		startActivity(i);
	}
}
