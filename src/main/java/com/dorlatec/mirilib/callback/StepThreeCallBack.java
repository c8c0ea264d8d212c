/*
 * Handles the reply to the third activation step; on StatusCode "0", the type of the stored target
 * decides what happens. A callback target gets the whole map through sendBackResult. A MiriVO
 * target gets the template, display flags, background image and icons copied in, and is saved by
 * its activation code when a database was given. Any other status leaves everything untouched.
 */
package com.dorlatec.mirilib.callback;

import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriVO;

import java.util.Map;

public class StepThreeCallBack extends MiriCallBack {

	private Object obj;
	private MiriDB db;
	private int height;
	private int width;
	
	public StepThreeCallBack(MiriDB db, Object obj) {
		this.obj = obj;
		this.db = db;
	}
	
	@Override
	public void onExecutionCompleted(Object result, Exception exception) {
		@SuppressWarnings("unchecked")
		Map<String, String> values = (Map<String, String>) result;
		if (result != null && values.containsKey("StatusCode")
				&& values.get("StatusCode").equals("0")) {
			
			if(obj != null && obj instanceof IMiriCallBack){				
				((IMiriCallBack) obj).sendBackResult(result);
				obj = null;
			}
			else if (obj != null && obj instanceof MiriVO){
				MiriVO mVO = (MiriVO) obj;
				mVO.setXmlTemplate(values.get("XmlTemplate"));
				
				String icon1 = values.get("IconOne");
				String icon2 = values.get("IconTwo");					
				
				try {
					String displayUserName = values.get("IsDisplayUserName");
					String displayCompanyName = values.get("IsDisplayCompanyName");
					String displayUserPhotoName = values.get("IsDisplayUserPhoto");
					
					// The flags are joined as strings into the encoder URL field, so "1", "0", "1"
					// gives "101". A missing key adds "null".
					String displayFlags = displayUserName+""+
										 displayCompanyName+""+ 
										 displayUserPhotoName;																	
		
					mVO.setEncoderUrl(displayFlags);																	
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}					
				
				String backgroundImage = values.get("BackgroundImage");
				// A background image replaces the existing one only when its trimmed length is
				// over 100 characters.
				if(backgroundImage != null 
						&& !backgroundImage.equals("")
						&& backgroundImage.trim().length() > 100){
					mVO.setImage1(backgroundImage);
				}					
										
				// Each icon replaces the stored one only when it is non-blank.
				if(icon1 != null
						&& !icon1.trim().equals("")
						&& icon1.trim().length() > 0){
					mVO.setIcon1(icon1);
				}
				
				if(icon2 != null
						&& !icon2.trim().equals("")
						&& icon2.trim().length() > 0){
					mVO.setIcon2(icon2);
				}																							
				
				if(db != null){
					db.updateRecordByActivationCode(mVO.getActivationCode(), mVO);
					db = null;
				}
			}
			
		}
	}
	
}
