package com.solrarix.indiatvschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.solrarix.indiatvguide.R;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import site.ListingSite;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {

	HttpServer site;

	@Before
	public void startSite() throws Exception {
		site = ListingSite.start(Paths.get("stubs/site/listing.txt"));
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	// Starts the next activity that the given one started, as Android would.
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static TVListingMainActivity pick(MainActivity main, int position) {
		shadowOf(main.getListView()).performItemClick(position);
		return next(main, TVListingMainActivity.class);
	}

	private static WebView web(Activity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	private static String shown(Activity activity, int id) {
		return shadowOf(web(activity, id)).getLastLoadDataWithBaseURL().data;
	}

	private static TVListingChannels tap(TVListingMainActivity channels, String url) {
		WebView view = web(channels, R.id.webView1);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		return next(channels, TVListingChannels.class);
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void pickingACategoryShowsItsChannels() {
		String channels = shown(pick(launch(), 1), R.id.webView1);
		assertTrue(channels.startsWith("Displaying Channels for Category : <b>Movies"));
		assertTrue(channels.contains("href=\"http://tv.burrp.com/channel/star-gold/\">Star Gold</a>"));
		assertTrue(channels.contains("href=\"http://tv.burrp.com/channel/hbo/\">HBO</a>"));
		assertFalse(channels.contains("Food Food"));
		assertFalse(channels.contains("Star Plus"));
	}

	@Test
	public void tappingAChannelShowsTodaysProgrammes() {
		TVListingChannels programmes = tap(pick(launch(), 1), "http://tv.burrp.com/channel/hbo/");
		String shown = shown(programmes, R.id.resWebView);
		assertTrue(shown.contains("Program Listing for : <b>HBO</b>"));
		assertTrue(shown.contains("<td>11:00</td><td>Jurassic Park</td>"));
		assertTrue(shown.contains("<td>20:00</td><td>Inception</td>"));
		assertFalse(shown.contains("Sholay"));
	}

	@Test
	public void backHandsTheFetchedPageAlong() {
		TVListingChannels programmes = tap(pick(launch(), 1), "http://tv.burrp.com/channel/hbo/");
		site.stop(0);

		programmes.onBackPressed();
		TVListingMainActivity channels = next(programmes, TVListingMainActivity.class);
		assertTrue(shown(channels, R.id.webView1).contains(">Star Gold</a>"));

		channels.onBackPressed();
		MainActivity main = next(channels, MainActivity.class);
		String sports = shown(pick(main, 9), R.id.webView1);
		assertTrue(sports.contains(">Star Sports 1</a>"));
		assertFalse(sports.contains("HBO"));
	}

	@Test
	public void errorsAreShown() {
		assertTrue(shown(tap(pick(launch(), 1), "http://tv.burrp.com/channel/filmy/"), R.id.resWebView)
				.startsWith("No Listing available for this channel"));

		site.stop(0);
		assertTrue(shown(pick(launch(), 1), R.id.webView1)
				.startsWith("Application needs internet connection"));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, offline);
		pick(launch(), 1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Application needs internet connection"));
	}
}
