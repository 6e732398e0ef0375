package com.cyvonia.recorder;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Shows a recording's properties: the "title" extra as the title and the lines of the
 * "properties" extra (type, location, duration, date) as a list.
 */
public class PropertyActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getIntent().getStringArrayExtra("properties")));
	}
}
