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

import java.net.InetAddress;
import java.net.ServerSocket;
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
		// The data file path is relative, so it resolves against the working directory, which must
		// be the project root.
		site = ListingSite.start(Paths.get("stubs/site/listing.txt"));
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	// Starts the next activity that the given one started, as Android would.
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// buildActivity would build the given type whatever the intent names, so this check is
		// what catches a wrong target screen.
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
		// A true result means the activity handles the link itself and starts the programmes
		// screen, instead of letting the WebView navigate.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		return next(channels, TVListingChannels.class);
	}

	// Presses Back, which must return to the earlier screen and not stack a new one on top.
	private static <T extends Activity> T back(Activity from, Class<T> type) {
		from.onBackPressed();
		// peekNextStartedActivity leaves the intent queued, so next can still take it below.
		assertTrue((shadowOf(from).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return next(from, type);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		// Available network info of the given type and state, with no detailed state and subtype
		// 0.
		return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void pickingACategoryShowsItsChannels() {
		// on a wifi-only device, which has no mobile network
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		// Position 1 is Movies, as MainActivityTest checks.
		String channels = shown(pick(launch(), 1), R.id.webView1);
		assertTrue(channels.startsWith("Displaying Channels for Category : <b>Movies"));
		assertTrue(channels.contains("href=\"http://tv.burrp.com/channel/star-gold/\">Star Gold</a>"));
		assertTrue(channels.contains("href=\"http://tv.burrp.com/channel/hbo/\">HBO</a>"));
		// These absences check that only the picked category's links are shown, not every channel
		// on the page.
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
		// With the site down from here on, the screens reached by Back can only show pages fetched
		// earlier and handed along in their intents.
		site.stop(0);

		TVListingMainActivity channels = back(programmes, TVListingMainActivity.class);
		assertTrue(shown(channels, R.id.webView1).contains(">Star Gold</a>"));

		MainActivity main = back(channels, MainActivity.class);
		// Position 9 is another category, so its channels must come from the same page that was
		// fetched before the site stopped.
		String sports = shown(pick(main, 9), R.id.webView1);
		assertTrue(sports.contains(">Star Sports 1</a>"));
		assertFalse(sports.contains("HBO"));
	}

	@Test
	public void errorsAreShown() throws Exception {
		// The filmy channel's page has no programme table, which must produce the no-listing
		// message.
		assertTrue(shown(tap(pick(launch(), 1), "http://tv.burrp.com/channel/filmy/"), R.id.resWebView)
				.startsWith("No Listing available for this channel"));

		site.stop(0);
		// With nothing listening, the fetch fails and the error is written into the channels
		// WebView.
		assertTrue(shown(pick(launch(), 1), R.id.webView1)
				.startsWith("Application needs internet connection"));
		// a site that takes the request and never answers
		try (ServerSocket stalled = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(shown(pick(launch(), 1), R.id.webView1).startsWith("Application needs internet connection"));
		}

		// Once a disconnected mobile network is reported, picking a category raises an alert
		// dialog instead of writing the error into the WebView.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		pick(launch(), 1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Application needs internet connection"));
	}
}
