package com.dorlatec.mirilib.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriVO;

/**
 * Shows the Welcome page of the entry just activated, which StepTwoCallBack passes as MIRIVO. Its
 * button goes on to the home class: the vault's grid, or the single entry's password screen.
 */
public class WelcomeActivity extends MiriBasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);
		table = (MiriVO) getIntent().getSerializableExtra("MIRIVO");
		Common.bifurcatePages(table);
		relativeLayout = (RelativeLayout) findViewById(R.id.welcome_layout);
		webView = (WebView) findViewById(R.id.welcome_webview);
		setDimensions(webView, relativeLayout, "Welcome");
	}

	public void onClickContinue(View view) {
		loadIntent(Common.HOME_CLASS, false, true);
	}
}
