/*
 * Shows the channels of one category and opens a channel's schedule on tap. onCreate downloads the
 * channels page through RetrieveResult, or reuses it when the "Ch" extra already carries it, and
 * getResult cuts out the category's block for the WebView. A tapped link is fetched by
 * RetrieveChPrograms, reduced by getPrograms and handed to TVListingChannels. The raw page is kept
 * in strChannels and travels in "Ch" forward and back, while errors go through one AlertDialog.
 */
package com.solrarix.indiatvschedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solrarix.indiatvguide.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TVListingMainActivity extends Activity {

	Spinner chkResType;
	/**
	 * strChannels holds the raw channels page and stays null until it is fetched or passed in;
	 * strChType is the category name, used both to cut the page and in the heading.
	 */
	String strResult = "", captchaString = "", sessionId = "", strChannels = "",
			strChType;
	TextView textRegId, txtCaptcha;
	ImageView imgvw;
	WebView webvw;
	String resURL = "http://tv.burrp.com/channels.html";
	ProgressDialog initdlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvlisting_main);

		strChannels = getIntent().getExtras().getString("Ch");
		strChType = getIntent().getExtras().getString("arg");

		final AlertDialog dlgAlert = new AlertDialog.Builder(this).create();
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		try {
			if (!checkNetConnection()) {
				showDialog1Option(dlgAlert,
						"Application needs internet connection and please enable it and try again");
			} else {

				// Indeterminate; touching outside dismisses it early, otherwise onPageFinished
				// does.
				initdlg = ProgressDialog.show(TVListingMainActivity.this,
						"Loading...", "Loading the channels, please wait..",
						true, false);
				initdlg.setCanceledOnTouchOutside(true);

				// Null means no page came in the intent, so it must be downloaded; the task stores
				// the raw page in strChannels for later screens.
				if (strChannels == null) {

					// Make sure the AsyncTask class is loaded before it is used
					try {
						Class.forName("android.os.AsyncTask");
					} catch (Throwable e) {
					}

					// get() waits on this thread for the task's return value, which is either the
					// extracted HTML or an error message that is then rendered like a page.
					strResult = new RetrieveResult().execute(resURL).get();
				} else {
					strResult = getResult(strChannels);
				}

				WebView webvw = findViewById(R.id.webView1);
				webvw.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				webvw.loadDataWithBaseURL("http://tv.burrp.com/channels.html",
						strResult, "text/html", "utf-8", null);

				final Context activity = this;

				webvw.setWebViewClient(new WebViewClient() {

					@Override
					public void onLoadResource(WebView view, String url) {

					}

					// Every link tap is fetched here instead of navigating; returning true keeps
					// the WebView on the current list.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						try {

							// Creating the task shows its progress dialog, because that dialog is
							// a field initializer.
							String strPrograms = new RetrieveChPrograms()
									.execute(url).get();
							Intent intent = new Intent(activity,
									TVListingChannels.class);
							intent.putExtra("arg", strPrograms);
							intent.putExtra("Ch", strChannels);
							intent.putExtra("ChType", strChType);
							startActivity(intent);
						} catch (Exception e) {
							showDialog1Option(dlgAlert,
									"Failed to get the channel listing"
											+ ", please try again");
						}

						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (initdlg.isShowing()) {
							initdlg.dismiss();
						}
					}
				});

			}
		} catch (SecurityException sx) {
			// getNetworkInfo throws this when the app lacks the network-state permission.
			showDialog1Option(dlgAlert,
					"Please make sure to turn on 3g/Wifi");
		} catch (Exception ex) {
			showDialog1Option(dlgAlert,
					"Something went wrong" + ", please try again");
		}
	}

	/**
	 * For strChType "Movies", takes the text from the first "<a class=" after "Movies</legend>" up
	 * to the next "</fieldset>". Relative channel and image paths are made absolute on the
	 * channels host, and each anchor is wrapped onto its own table row, so <a ...>X</a> becomes
	 * <tr><td><a ...>X</a></td></tr><tr><td>.
	 */
	private String getResult(String response) {
		int idxStart = response.indexOf(strChType + "</legend>") ;
		int idxMid = response.indexOf("<a class=", idxStart);
		int idxEnd = response.indexOf("</fieldset>", idxMid);
		String strResponse = response.substring(idxMid, idxEnd);
		strResponse = strResponse.replace("New","");
		strResponse = strResponse.replace("href=\"/channel/", "href=\"http://tv.burrp.com/channel/");
		strResponse = strResponse.replace("src=\"/images/", "src=\"http://tv.burrp.com/images/");
		strResponse = strResponse.replace("<a ", "<tr><td><a ");
		strResponse = strResponse.replace("</a>", "</a></td></tr><tr><td>");
		return "Displaying Channels for Category : <b>" + strChType + "<b><br><hr>" + strResponse;
	}

	/**
	 * Builds the schedule page from the channel name in the first <h1> and the text from
	 * "<b>Today" up to the next date container table, prefixed with a table opening and a heading.
	 */
	private String getPrograms(String response) {
		int idxChS = response.indexOf("><h1>");
		int idxChE = response.indexOf("</h1>",idxChS);
		// Adding 5 skips the five characters of "><h1>", so for "><h1>Star</h1>" the name is
		// "Star".
		String strChName = response.substring(idxChS + 5, idxChE);
		
		int idxStart = response.indexOf("<b>Today");
		int idxEnd = response.indexOf("<table class=\"dateContainer", idxStart);
		String strResponse = response.substring(idxStart, idxEnd);
		// Renaming href strips the link target from every anchor, so schedule entries cannot be
		// followed.
		strResponse = strResponse.replace("href=", "hre=");
		strResponse = strResponse.replace("/images/",
				"http://tv.burrp.com/images/");
		strResponse = strResponse.replace("<sup class=\"ap\">", " ");
		strResponse = strResponse.replace("</sup>", "");
		strResponse = strResponse.replace("<img",
				"<img width='50' height='35'");
		strResponse = strResponse.replace("Tomorrow's Full Schedule","");
		
		return "<table class='result' cellspacing='0' cellpadding='1' border='1' width='100%'> Program Listing for : <b>" + strChName + "</b><hr><tr><td colspan='3' class='dateHdr'> <span>" + strResponse;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.puresult_main, menu);
		return true;
	}

	private class RetrieveResult extends AsyncTask<String, String, String> {

		private HttpClient Client = new DefaultHttpClient();
		private String Content = "";
		private String retResult = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				HttpParams httpParams = new BasicHttpParams();
				// 30000 ms gives 30 seconds each to connect and to wait for data.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				Client = new DefaultHttpClient(httpParams);
				HttpGet httpget = new HttpGet(strings[0]);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws a
				// ClientProtocolException subclass for status codes of 300 or more, which lands in
				// the first catch.
				Content = Client.execute(httpget, responseHandler);
				retResult = getResult(Content);
				// Keeps the raw page in the activity so it can be passed on in the "Ch" extra.
				strChannels = Content;
			} catch (ClientProtocolException e) {
				retResult = "Application needs internet connection. Ensure it is enabled and please try again.";
			} catch (IOException e) {
				retResult = "Application needs internet connection. Ensure it is enabled and please try again.";
			}

			return retResult;
		}
	}

	private class RetrieveChPrograms extends AsyncTask<String, String, String> {

		private HttpClient Client = new DefaultHttpClient();
		private String Content = "";
		private String retResult = "";
		private ProgressDialog dlg = ProgressDialog.show(TVListingMainActivity.this,
						"Please Wait..", "Fetching the Channel Details...");

		@Override
		protected String doInBackground(String... strings) {
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				Client = new DefaultHttpClient(httpParams);
				HttpGet httpget = new HttpGet(strings[0]);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				Content = Client.execute(httpget, responseHandler);
				retResult = getPrograms(Content);
			} catch (ClientProtocolException e) {
				retResult = "Application needs internet connection. Ensure it is enabled and please try again.";
			} catch (IOException e) {
				retResult = "Couldn't connect to the server to get the channel details"
						+ ". please try again";
			} catch (Exception e) {

				retResult = "No Listing available for this channel"
						+ ". please try some other channel.";

			}
			// Every branch above falls through here, so the progress dialog closes on success and
			// failure alike.
			dlg.dismiss();
			return retResult;
		}
	}

	private boolean checkNetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		boolean wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();

		return mobile || wifi;

	}

	/**
	 * Reuses the one dialog passed in, so each call replaces its message and OK button; the empty
	 * listener relies on the default dismissal after a click.
	 */
	private void showDialog1Option(AlertDialog alert, String strResult) {

		alert.setMessage(strResult);
		alert.setTitle("Error Message...");

		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		alert.show();

	}

	@Override
	public void onBackPressed() {
		// Goes back to the category list and hands over the raw page, so the next category skips
		// the download.
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("Ch", strChannels);
		startActivity(i);
		finish();
	}

}
