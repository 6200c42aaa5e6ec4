/*
 * Checks that the package's launcher intent resolves to MainActivity and that its list holds 11
 * categories, from Food & Drinks first to Comedy last. It also checks that clicking one starts
 * TVListingMainActivity with the category name.
 */
package com.solrarix.indiatvschedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherListsTheCategoriesAndOpensThePickedOne() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solrarix.indiatvguide");
		// This ties the manifest's launcher entry to MainActivity, so the helpers in ListingTest
		// that build MainActivity directly test the real first screen.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ListView list = activity.getListView();
		assertEquals(11, list.getCount());
		assertEquals("Food & Drinks", list.getItemAtPosition(0));
		assertEquals("Comedy", list.getItemAtPosition(10));

		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TVListingMainActivity.class.getName(), next.getComponent().getClassName());
		// The category name travels in the "arg" extra, and position 1 yields "Movies".
		assertEquals("Movies", next.getStringExtra("arg"));
	}
}
