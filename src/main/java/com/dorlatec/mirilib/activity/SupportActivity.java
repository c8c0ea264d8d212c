/*
 * Lays out the Support page of the current entry and sends the user on to the journal list on
 * demand.
 */
package com.dorlatec.mirilib.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorlatec.mirilib.R;

/**
 * Shows the entry's Support page and opens its payment journal. Back closes it.
 */
public class SupportActivity extends MiriBasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_page);
		relativeLayout = (RelativeLayout) findViewById(R.id.support_layout);
		webView = (WebView) findViewById(R.id.support_webview);
		// setDimensions is called only when the inherited table field holds an entry, with the
		// page named by the string Support.
		if (table != null) {
			setDimensions(webView, relativeLayout, "Support");
		}
	}

	public void onClickJournal(View view) {
		loadIntent(ListJournalActivity.class);
	}
}
