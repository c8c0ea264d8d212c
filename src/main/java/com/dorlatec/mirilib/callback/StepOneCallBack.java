/*
 * Handles the reply to the first activation step. On StatusCode "0" it stores the ticket and
 * institution name in the transport object, stops the progress bar and opens StepTwoActivity with
 * ticket, code, institution and URL as extras. Otherwise it shows a network error for a null
 * result, or the server's StatusMessage. Both paths clear the transport object and drop the
 * reference, so each instance handles one reply.
 */
package com.dorlatec.mirilib.callback;

import android.content.Intent;

import com.dorlatec.mirilib.activity.StepTwoActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.util.MiriTransportObject;

import java.util.Map;

public class StepOneCallBack extends MiriCallBack {

	private MiriTransportObject miriTransportObject;

	public StepOneCallBack(MiriTransportObject mTObj) {
		this.miriTransportObject = mTObj;
	}

	@Override
	public void onExecutionCompleted(Object result, Exception exception) {

		// Extra keys for the step-two intent; the receiving activity must read the same names.
		final String INSTITUTION = "INSTITUTION";
		final String ACTIVATION_CODE = "ACTIVATION_CODE";
		final String ACTIVATION_TICKET = "ACTIVATION_TICKET";
		final String ACTIVATION_URL = "ACTIVATION_URL";

		@SuppressWarnings("unchecked")
		Map<String, String> values = (Map<String, String>) result;
		if (values != null && values.containsKey("StatusCode") && values.get("StatusCode").equals("0")) {

			miriTransportObject.setMiriPrimaryActivationTicket(values
					.get("ActivationTicket"));

			miriTransportObject.setMiriPrimaryInstitutionName(values
					.get("InstitutionName"));

			miriTransportObject.stopProgressBar();

			// Direct To Step Two
			Intent stepTwoIntent = new Intent(miriTransportObject.getContext(),
					StepTwoActivity.class);
			// The values are read back from the transport object just set above, so those setters
			// must run first.
			stepTwoIntent.putExtra(ACTIVATION_TICKET,
					miriTransportObject.getMiriPrimaryActivationTicket());
			stepTwoIntent.putExtra(ACTIVATION_CODE,
					miriTransportObject.getMiriPrimaryActivationCode());
			stepTwoIntent.putExtra(INSTITUTION,
					miriTransportObject.getMiriPrimaryInstitutionName());
			stepTwoIntent.putExtra(ACTIVATION_URL,
					miriTransportObject.getMiriPrimaryActivationURL());
			miriTransportObject.getContext().startActivity(stepTwoIntent);
			
			miriTransportObject.clearObjects();
			miriTransportObject = null;

		} else {
			if (values == null)
				Common.showDialog("Network Error.Please try again",
						miriTransportObject.getContext());
			else if (!"0".equals(values.get("StatusCode")))
				Common.showDialog(values.get("StatusMessage"),
						miriTransportObject.getContext());
			
			miriTransportObject.clearObjects();
			miriTransportObject = null;
		}

	}

}
