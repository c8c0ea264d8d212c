package com.dorlatec.mirilib.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatec.mirilib.R;
import com.dorlatec.mirilib.callback.StepTwoCallBack;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.WebService;

/**
 * Second activation screen, opened by StepOneCallBack: shows the institution and takes the new
 * password twice, then sends step two. StepTwoCallBack encrypts the seed under the password and
 * goes on to step three.
 */
public class StepTwoActivity extends MiriBasicActivity {

	private EditText et_password;
	private EditText et_confirm_password;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_two);
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_step_two);
		relativeLayout.setBackgroundResource(Common.getDefaultBackgroundPage());
		setDimensions(relativeLayout);
		((TextView) findViewById(R.id.tv_institution)).setText(getIntent().getStringExtra("INSTITUTION"));
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
	}

	public void onSubmit(View view) {
		String password = et_password.getText().toString();
		if (password.equals("")) {
			Common.showDialog("Please enter password", this);
		} else if (!password.equals(et_confirm_password.getText().toString())) {
			Common.showDialog("Password and confirm password do not match", this);
		} else {
			String pwd = Common.checkPasswordCase(password);
			String code = getIntent().getStringExtra("ACTIVATION_CODE");
			String url = getIntent().getStringExtra("ACTIVATION_URL");
			progressDialog = new ProgressDialog(this);
			StepTwoCallBack callBack = new StepTwoCallBack(this, pwd, code, url,
					getIntent().getStringExtra("INSTITUTION"), progressDialog);
			// The dialog is dismissed when step two answers; step three shows it again.
			WebService service = new WebService(url, "ActivationStepTwoRequest", true, progressDialog, false, callBack);
			service.setRequest("ActivationCode", code);
			service.setRequest("ActivationTicket", getIntent().getStringExtra("ACTIVATION_TICKET"));
			service.setRequest("Width", String.valueOf(width));
			service.setRequest("Height", String.valueOf(height));
			service.setRequest("DeviceType", "A");
			service.execute();
		}
	}

	/**
	 * Step three hands the dialog on to the welcome screen's start, so it ends here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
