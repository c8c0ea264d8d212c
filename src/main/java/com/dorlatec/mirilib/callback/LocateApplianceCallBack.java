/*
 * Handles the appliance-lookup reply and, on STATUS_CODE "0", starts the first activation step.
 * The activation URL comes from STATUS_MESSAGE when it begins with "http", and otherwise from
 * ACTIVATION_URL. An ActivationStepOneRequest carrying the activation code is then sent there, and
 * StepOneCallBack handles its reply.
 */
package com.dorlatec.mirilib.callback;

import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.WebService;
import com.dorlatec.mirilib.util.MiriTransportObject;

import java.util.Map;

public class LocateApplianceCallBack extends MiriCallBack {

	private MiriTransportObject miriTransportObject;
	
	public LocateApplianceCallBack(MiriTransportObject mTObj){
		this.miriTransportObject = mTObj;
	}
	
	@Override
	public void onExecutionCompleted(Object result, Exception exception) {
		
		@SuppressWarnings("unchecked")
		Map<String, String> response = (Map<String, String>) result;
		if(response != null && response.containsKey("STATUS_CODE") && response.get("STATUS_CODE").equals("0")){
			
			if(response.get("STATUS_MESSAGE").startsWith("http"))
				miriTransportObject.setMiriPrimaryActivationURL(response.get("STATUS_MESSAGE"));
			else
				miriTransportObject.setMiriPrimaryActivationURL(response.get("ACTIVATION_URL"));
			
			
			StepOneCallBack stCallBack = new StepOneCallBack(miriTransportObject);
			WebService wService = new WebService(miriTransportObject.getMiriPrimaryActivationURL(), "ActivationStepOneRequest", true, miriTransportObject.getmProgressDialog(), false, stCallBack);
			wService.setRequest("ActivationCode", miriTransportObject.getMiriPrimaryActivationCode());
			wService.execute();					
								
			// StepOneCallBack now holds the transport object, so this callback releases it.
			miriTransportObject = null;
		}
		else{
			// A null result shows a network error, and any other reply that is not "0", including
			// one without STATUS_CODE, shows its STATUS_MESSAGE.
			miriTransportObject.stopProgressBar();
			if(response == null)
				Common.showDialog("Network Error.Please try again",miriTransportObject.getContext());
			else if (!"0".equals(response.get("STATUS_CODE")))
				Common.showDialog(response.get("STATUS_MESSAGE"),miriTransportObject.getContext());
		}		
		

	}
}
