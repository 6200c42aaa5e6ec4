/*
 * Lists fixed TV category names and, when one is tapped, opens TVListingMainActivity with that
 * name as "arg" and with the "Ch" page text this screen was started with, so a channels page
 * downloaded earlier can be reused instead of fetched again.
 */
package com.solrarix.indiatvschedule;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class MainActivity extends ListActivity {
	final Context context = this;
	String strChannels = null;

	String[] categories = { "Food & Drinks", "Movies", "Entertainment", "Kids",
			"Documentary", "Lifestyle", "Music", "News & Business",
			"Spiritual", "Sports", "Comedy" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strChannels = getIntent().getStringExtra("Ch");
		tvschedule_custview cv = new tvschedule_custview(this, categories);
		setListAdapter(cv);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The cast assumes the adapter hands back the category string at each position.
		String itemValue = (String) getListAdapter().getItem(position);
		Intent intent = new Intent(context, TVListingMainActivity.class);
		intent.putExtra("arg", itemValue);
		intent.putExtra("Ch", strChannels);
		startActivity(intent);
	}
}
