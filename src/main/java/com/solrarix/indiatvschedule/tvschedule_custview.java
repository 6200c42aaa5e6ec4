/*
 * Adapts a string array to list rows built from the tvschedule_custview layout, one row per
 * string.
 */
package com.solrarix.indiatvschedule;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrarix.indiatvguide.R;

public class tvschedule_custview extends ArrayAdapter<String> {

	public tvschedule_custview(Context context, String[] values) {
		super(context, R.layout.tvschedule_custview, values);
	}
}
