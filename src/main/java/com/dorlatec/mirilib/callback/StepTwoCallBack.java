/*
 * Handles the reply to the second activation step and completes activation in two passes over one
 * MiriVO. On StatusCode "0", onExecutionCompleted builds a new MiriVO from the reply, encrypts the
 * seed with the password hash, and derives expiry, duration, account number and remaining months
 * from the seed's expiry string. It then sends ActivationStepThreeRequest with a StepThreeCallBack
 * that points back here. That reply arrives in sendBackResult, which adds the template, name and
 * display flags, stores the record and opens WelcomeActivity. sendBackResult needs miriVO built
 * first.
 */
package com.dorlatec.mirilib.callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlatec.mirilib.activity.WelcomeActivity;
import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.common.WebService;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class StepTwoCallBack extends MiriCallBack {

	/**
	 * Built by onExecutionCompleted and finished by sendBackResult. It is null before a successful
	 * reply and after cleanObject.
	 */
	private MiriVO miriVO;
	private String miriPrimaryActivationCode;
	private String miriPrimaryApplianceURL;
	private String miriPrimaryInstitutionName;
	private ProgressDialog progressDialog;
	private Context context;
	private String passwordHash;

	public StepTwoCallBack(Context context, String passwordHash,
			String miriPrimaryActivationCode,
			String miriPrimaryApplianceURL, String miriPrimaryInstitutionName,
			ProgressDialog progressDialog) {

		this.context = context;
		this.passwordHash = passwordHash;
		this.miriPrimaryActivationCode = miriPrimaryActivationCode;
		this.miriPrimaryApplianceURL = miriPrimaryApplianceURL;
		this.miriPrimaryInstitutionName = miriPrimaryInstitutionName;
		this.progressDialog = progressDialog;
	}
	
	/**
	 * Drops the VO, dialog and context once the record is stored and the welcome screen has
	 * started; the activation strings stay.
	 */
	private void cleanObject(){
		this.miriVO = null;		
		this.progressDialog = null;
		context = null;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onExecutionCompleted(Object result, Exception exception) {

		@SuppressWarnings("unchecked")
		Map<String, String> values = (Map<String, String>) result;
		if (values != null && values.containsKey("StatusCode") && values.get("StatusCode").equals("0")) {
			
			miriVO = new MiriVO();

			miriVO.setActivationCode(miriPrimaryActivationCode);

			miriVO.setEncoderToken(values.get("EncoderToken"));
			miriVO.setIssuerName(values.get("IssuerName"));
			miriVO.setImage1(values.get("ImageOne"));
			miriVO.setIcon1(values.get("IconOne"));
			miriVO.setIcon2(values.get("IconTwo"));
			miriVO.setIssuerURL(values.get("IssuerURL"));
			miriVO.setLoginURL(values.get("LoginURL"));
			// sdr
			try {
				// An encryption failure is only printed, which leaves the seed data unset while
				// the steps below still read the plain seed.
				miriVO.setSdrSeedData(CryptoUtil.encrypt(passwordHash,values.get("SeedData")));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			String sData = Common.getExpiryString(values.get("SeedData"));
			// Uses the same offsets as AutorefreshCallBack: expiry at 31-40, duration at 29-30 and
			// account number at 951-957. These run outside the try below, so a short string throws
			// out of this method.
			String expiryString = sData.substring(31, 41);
			
			
			int durationMonths = Integer.parseInt(sData.substring(29, 31));
			
			miriVO.setDurationMonths(durationMonths);			
			miriVO.setExpiryString(expiryString);
			miriVO.setAccountNumber(sData.substring(951, 958));
			
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			
			try{
				Date expiryDate = formatter.parse(expiryString);																			
				miriVO.setExpiryDate(expiryDate);
				
				Date today = new Date();
				Calendar currentDate = new GregorianCalendar();
				currentDate.setTime(today);
				
				Calendar expiryDateCalendar = new GregorianCalendar();								
				expiryDateCalendar.setTime(expiryDate);																					
				
				// Counts whole months and ignores days: an expiry of 06/30/2025 on 01/10/2025
				// gives 12*0 + (5-0) = 5.
				int years = expiryDateCalendar.get(Calendar.YEAR) - currentDate.get(Calendar.YEAR);
				int months = expiryDateCalendar.get(Calendar.MONTH) - currentDate.get(Calendar.MONTH); 
				
				int total = (12 * years ) + months;
				miriVO.setRemainingMonths(total);							
				
				// The key is spelled as the reply sends it. A missing or non-numeric value falls
				// back to 3, so "5" gives 5 and null gives 3.
				String maxAppFailuresStr = values.get("MaxAppFailues");
				int maxAppFailures = 3;
				try{
					maxAppFailures = Integer.parseInt(maxAppFailuresStr);
				}
				catch (Exception ex) {			
					maxAppFailures = 3;
				}
				
				miriVO.setMaxAppFailures(maxAppFailures);																													

				// Urls
				miriVO.setActivationUrl(miriPrimaryApplianceURL);
				miriVO.setReActivationUrl(values.get("ReActivationURL"));
				miriVO.setDecoderUrl(values.get("DecoderURL"));
				miriVO.setEncoderUrl(values.get("EncoderURL"));
				miriVO.setManagementUrl(values.get("ManagementURL"));

				// A missing or non-numeric Height or Width throws into the catch below, which skips
				// the step-three request and shows an error.
				miriVO.setHeight(Integer.parseInt(values.get("Height")));
				miriVO.setWidth(Integer.parseInt(values.get("Width")));

				miriVO.setPasswordMismatchCount(0);
				miriVO.setAppDisplayName(values.get("ApplicationDisplayName"));
				miriVO.setUserFullName("UserFullName");

				// StepThree
				StepThreeCallBack callBack = new StepThreeCallBack(null, this);
				WebService wService = new WebService(miriPrimaryApplianceURL,
						"ActivationStepThreeRequest", true, progressDialog, true,
						callBack);
				wService.setRequest("ActivationCode", miriPrimaryActivationCode);
				wService.setRequest("Width", String.valueOf(miriVO.getWidth()));
				wService.setRequest("Height", String.valueOf(miriVO.getHeight()));

				wService.setRequest("DeviceType", "A");
				wService.execute();
			}
			catch (Exception e) {
				// Also reached when the expiry date fails to parse, in which case no step-three
				// request is sent.
				Common.showDialog("Not able to activate the card. Please try again", (Activity) context);
			}

		} else {
			// A null result shows a network error, and any other reply, even one without
			// StatusCode, shows its StatusMessage.
			if (values == null)
				Common.showDialog("Network Error.Please try again",(Activity) context);
			else if (!"0".equals(values.get("StatusCode")))
				Common.showDialog(values.get("StatusMessage"),(Activity) context);
		}
	}
	
	@Override
	public void sendBackResult(Object obj) {		
		@SuppressWarnings("unchecked")
		Map<String, String> values = (Map<String, String>) obj;
		// Without XmlTemplate nothing is stored and the status is not advanced.
		if (values != null && values.containsKey("XmlTemplate")) {
			miriVO.setXmlTemplate(values.get("XmlTemplate"));
			
			try{
				String fullName = values.get("NameOnCard");
				miriVO.setUserFullName(fullName);
				
				// The reply's UserFullName value is stored as the images URL, while NameOnCard
				// becomes the user's full name.
				String userPhotoName = values.get("UserFullName");
				miriVO.setImagesUrl(userPhotoName);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				String displayUserName = values.get("IsDisplayUserName");
				String displayCompanyName = values.get("IsDisplayCompanyName");
				String displayUserPhotoName = values.get("IsDisplayUserPhoto");
				
				// Joins the flags as StepThreeCallBack does, so "1", "0", "1" gives "101", stored
				// in the encoder URL field.
				String displayFlags = displayUserName+""+
									 displayCompanyName+""+ 
									 displayUserPhotoName;																	
	
				miriVO.setEncoderUrl(displayFlags);																	
			} catch (Exception ex) {
				ex.printStackTrace();
			}															
			
			miriVO.setIsNew(1);
			// With no database the error is only logged: the VO is kept and no screen is opened.
			MiriDB db = Common.getDatabaseObject(context);
			if(db != null){					
				db.addRecord(miriVO);
				
				Intent loginIntent = new Intent(context, WelcomeActivity.class);
				// The VO travels as an intent extra, so MiriVO must be Serializable or Parcelable.
				// cleanObject runs only after startActivity has the intent.
				loginIntent.putExtra("MIRIVO", miriVO);
				context.startActivity(loginIntent);
				cleanObject();
			}		
			else{
				Log.e("StepTwoCallBack", "DataBase Object is Null");
			}
			
			// Only a callback already at COMPLETED moves on to FINALIZED.
			if(getStatus() == IMiriCallBack.COMPLETED)
				setStatus(IMiriCallBack.FINALIZED);
		}
	}
	
	@Override
	public Object getProcessedObject() {
		return miriVO;
	}
}
