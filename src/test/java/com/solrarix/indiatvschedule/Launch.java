package com.solrarix.indiatvschedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.solrarix.indiatvguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app in its host here, Robolectric: launches the manifest's launcher activity and
// prints what its first screen lists. With -Dcategory=NAME it picks that category and prints the
// channels shown; with -Dchannel=URL as well it taps that channel's link and prints its programmes.
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solrarix.indiatvguide");
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		ListView list = ((ListActivity) activity).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(list.getItemAtPosition(i));
			if (list.getItemAtPosition(i).equals(System.getProperty("category"))) {
				shadowOf(list).performItemClick(i);
			}
		}
		Intent picked = shadowOf(activity).getNextStartedActivity();
		if (picked == null) {
			return;
		}
		activity = Robolectric.buildActivity(TVListingMainActivity.class, picked).setup().get();
		WebView channels = (WebView) activity.findViewById(R.id.webView1);
		System.out.println(shadowOf(channels).getLastLoadDataWithBaseURL().data);
		if (System.getProperty("channel") != null) {
			shadowOf(channels).getWebViewClient().shouldOverrideUrlLoading(channels, System.getProperty("channel"));
			activity = Robolectric.buildActivity(TVListingChannels.class,
					shadowOf(activity).getNextStartedActivity()).setup().get();
			WebView programmes = (WebView) activity.findViewById(R.id.resWebView);
			System.out.println(shadowOf(programmes).getLastLoadDataWithBaseURL().data);
		}
	}
}
