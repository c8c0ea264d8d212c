package com.dorlatec.mirilib.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dorlatec.mirilib.common.MiriProduct;

/**
 * Carries one activation from the code screen through the routing lookup to step one: the code,
 * the activation server's URL, the ticket and institution step one returns, the screen and its
 * progress dialog.
 */
public class MiriTransportObject {

	private String miriPrimaryActivationCode;
	private String miriPrimaryActivationURL;
	private String miriPrimaryActivationTicket;
	private String miriPrimaryInstitutionName;
	private MiriProduct primaryProduct;
	private Activity context;
	private ProgressDialog mProgressDialog;

	public String getMiriPrimaryActivationCode() {
		return miriPrimaryActivationCode;
	}

	public void setMiriPrimaryActivationCode(String miriPrimaryActivationCode) {
		this.miriPrimaryActivationCode = miriPrimaryActivationCode;
	}

	public String getMiriPrimaryActivationURL() {
		return miriPrimaryActivationURL;
	}

	public void setMiriPrimaryActivationURL(String miriPrimaryActivationURL) {
		this.miriPrimaryActivationURL = miriPrimaryActivationURL;
	}

	public String getMiriPrimaryActivationTicket() {
		return miriPrimaryActivationTicket;
	}

	public void setMiriPrimaryActivationTicket(String miriPrimaryActivationTicket) {
		this.miriPrimaryActivationTicket = miriPrimaryActivationTicket;
	}

	public String getMiriPrimaryInstitutionName() {
		return miriPrimaryInstitutionName;
	}

	public void setMiriPrimaryInstitutionName(String miriPrimaryInstitutionName) {
		this.miriPrimaryInstitutionName = miriPrimaryInstitutionName;
	}

	public void setPrimaryProduct(MiriProduct primaryProduct) {
		this.primaryProduct = primaryProduct;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public ProgressDialog getmProgressDialog() {
		return mProgressDialog;
	}

	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

	/**
	 * Dismisses the progress dialog if it shows.
	 */
	public void stopProgressBar() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Lets go of the screen and its dialog once the activation has moved on.
	 */
	public void clearObjects() {
		context = null;
		mProgressDialog = null;
	}
}
