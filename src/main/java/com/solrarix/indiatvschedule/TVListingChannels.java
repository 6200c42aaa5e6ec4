/*
 * Shows a channel's program listing, whose HTML arrives ready-made in the "arg" extra, in a
 * WebView below a banner ad. The "Ch" page and "ChType" category are held only so the back key can
 * rebuild the channel list screen without downloading again.
 */
package com.solrarix.indiatvschedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solrarix.indiatvguide.R;

public class TVListingChannels extends Activity {
	
	
	WebView webvw;
	String strCh = "", strCType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tvlistings);
		webvw = findViewById(R.id.resWebView);
		String passedArg = getIntent().getExtras().getString("arg");
		strCh = getIntent().getExtras().getString("Ch");
		strCType = getIntent().getExtras().getString("ChType");
		webvw.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The base URL lets relative paths left in the HTML resolve against the channels site.
		webvw.loadDataWithBaseURL("http://tv.burrp.com/channels.html",passedArg, "text/html",
				"utf-8", null);
		AdView adView = this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.exam_results, menu);
		return true;
	}

	
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, TVListingMainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("Ch", strCh);
		// TVListingMainActivity reads the category under "arg", so the stored type goes back under
		// that key.
		i.putExtra("arg", strCType);
		startActivity(i);
		finish();
	}
}
