/*
 * Collects an activation code, checks that its embedded product code matches this app, and asks a
 * routing web service which activation server handles it. The field is capped at 19 upper-case
 * characters and reformatted by ActivationCodeFormatter while typing. onSubmit packs the code, a
 * progress dialog, the product and the context into a MiriTransportObject and hands it to
 * LocateApplianceCallBack, which receives the service reply. The back key returns to the intro
 * screen when no entries are stored, or to the home class otherwise.
 */
package com.dorlatec.mirilib.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.LocateApplianceCallBack;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.WebService;
import com.dorlatec.mirilib.util.ActivationCodeFormatter;
import com.dorlatec.mirilib.util.MiriTransportObject;

public class StepOneActivity extends MiriBasicActivity {
	private EditText et_code_part_one;
	private String miriInstitutionName;
	private String miriActivationCode;
	private String miriActivationURL;
	private ProgressDialog mProgressDialog;
	private String miriActivationTicket;
	private Activity context;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_one_new);
		context = this;
		relativeLayout = (RelativeLayout)findViewById(R.id.relative_layout);
		relativeLayout.setBackgroundResource(Common.getDefaultBackgroundPage());
		setDimensions(relativeLayout);
		// Fullscreen uses the window flag before Jelly Bean and the system UI flag on later
		// versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getWindow().getDecorView();
			// Hide the status bar.
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
		et_code_part_one = (EditText) findViewById(R.id.et_code_part_one);
		final TextView name = (TextView) findViewById(R.id.tv_institute_name);

		et_code_part_one.addTextChangedListener(new ActivationCodeFormatter());
		// The 19-character cap matches the length onSubmit requires, so only a full entry can
		// pass.
		et_code_part_one.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(19) });
		// hides the keyboard on a touch outside the code field
		relativeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on a press while the code field has focus; presses inside the field
				// keep the keyboard open.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& et_code_part_one.isFocused()) {
					Rect rect = new Rect();
					et_code_part_one.getGlobalVisibleRect(rect);
					if (!rect.contains((int) event.getRawX(),
							(int) event.getRawY())) {
						et_code_part_one.clearFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
					}
				}
				// Returning false leaves the touch unconsumed so other handling still sees it.
				return false;
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onSubmit(View view) {
		String code = et_code_part_one.getText().toString();
		// Because of the length filter only a full 19-character entry passes this check; shorter
		// input gets the wrong-code dialog.
		if (code != null && !code.equals("") && code.length() >= 19) {
			code = code.replace("-", "");
			// The product code position depends on whether dashes were typed: 19 characters
			// without dashes read positions 7 and 8, while a dashed entry such as
			// ABCD-EFGH-IJKL-MNOP shrinks to 16 and reads positions 6 and 7, here GH.
			String productCode = (code.length() == 19) ? code.substring(7, 9)
					: code.substring(6, 8);
			String appProductCode = Common.getProductCode();
			if (productCode.equals(appProductCode)) {
				miriActivationCode = code;
				// making webservice call to fetch respective activation server
				MiriTransportObject transportObject = new MiriTransportObject();
				transportObject.setMiriPrimaryActivationCode(miriActivationCode);
				transportObject.setmProgressDialog(new ProgressDialog(this));
				transportObject.setPrimaryProduct(Common.PRODUCT);
				transportObject.setContext(this);
				LocateApplianceCallBack locateApplianceCallBack = new LocateApplianceCallBack(
						transportObject);
				// The endpoint comes from the miri.routing.url system property with a built-in
				// default; the LocateActivationServer request carries the code plus fixed AppID
				// and DeviceID values.
				WebService locateApplianceWebService = new WebService(
						System.getProperty("miri.routing.url",
								"https://activation-routing.example/routing/ws_activation_routing.asmx"),
						"LocateActivationServer", true, transportObject
								.getmProgressDialog(), true,
								locateApplianceCallBack);
				locateApplianceWebService.setRequest("ActivationCode",
						miriActivationCode);
				locateApplianceWebService.setRequest("AppID",
						"appid");
				locateApplianceWebService.setRequest("DeviceID",
						"deviceid");
				locateApplianceWebService.execute();
			} else {
				Common.showDialog("Activation code of does not match with Product App",
						this);
			}
		} else {
			Common.showDialog("Wrong Activation Code",
					this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no stored entries the intro screen starts in a fresh task, clearing this one;
			// otherwise the home class is loaded.
			if (Common.miriVOs.size() == 0) {
				Intent intent = new Intent(this, MiriIntroActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
			else{
				loadIntent(Common.HOME_CLASS, false, true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
