/*
 * Applies a refreshed seed to an existing record after a status "0" reply that carries SeedData.
 * The seed is stored encrypted with the given password. Its expiry string supplies the expiry
 * date, duration, account number and remaining months. The VO's status message becomes its new
 * activation code, and the record is rewritten in MiriDB under the old code. Any status "0" reply
 * drops both references.
 */
package com.dorlatec.mirilib.callback;

import com.dorlatec.mirilib.common.Common;
import com.dorlatec.mirilib.common.MiriDB;
import com.dorlatec.mirilib.common.MiriVO;
import com.dorlatec.mirilib.util.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class AutorefreshCallBack extends MiriCallBack {
	private MiriDB miriDB;
	private MiriVO miriVO;
	
	private String password;
	
	public AutorefreshCallBack(MiriDB miriDB, String password, MiriVO mVo) {
		this.miriVO = mVo;
		this.miriDB = miriDB; 
		this.password = password;		
	}
	
	@Override
	public void onExecutionCompleted(Object result, Exception exception) {
		if(exception == null && result != null){		
			if(result instanceof Map){
				Map<String,String> response = (Map<String, String>) result;
				if(response.containsKey("StatusCode")){
					if(response.get("StatusCode").equals("0")){								
						try{								
							if(response.containsKey("SeedData")){
								try{
									// Read before setActivationCode below, because this old code
									// is the key passed to updateRecordByActivationCode at the
									// end.
									String currentActivationCode = miriVO.getActivationCode();
									miriVO.setSdrSeedData(CryptoUtil.encrypt(password, response.get("SeedData")));																
									
									String sData = Common.getExpiryString(response.get("SeedData"));
									miriVO.setActivationCode(miriVO.getStatusMessage());
								
									// Fixed offsets: characters 31-40 hold a MM/dd/yyyy expiry,
									// 29-30 a two-digit duration in months, and 951-957 the
									// account number. A shorter string throws, and the catch below
									// skips the database update.
									String expiryString = sData.substring(31, 41);
									miriVO.setExpiryString(expiryString);
									miriVO.setAccountNumber(sData.substring(951, 958));
									
									int durationMonths = Integer.parseInt(sData.substring(29, 31));
									
									miriVO.setDurationMonths(durationMonths);
									
									
									SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
									try{
										// A parse failure is swallowed here and leaves the expiry
										// date and remaining months unchanged, but the record is
										// still updated afterwards.
										Date expiryDate = formatter.parse(expiryString);																			
										miriVO.setExpiryDate(expiryDate);
										
										Date today = new Date();
										Calendar currentDate = new GregorianCalendar();
										currentDate.setTime(today);
										
										Calendar expiryDateCalendar = new GregorianCalendar();								
										expiryDateCalendar.setTime(expiryDate);																					
										
										int years = expiryDateCalendar.get(Calendar.YEAR) - currentDate.get(Calendar.YEAR);
										int months = expiryDateCalendar.get(Calendar.MONTH) - currentDate.get(Calendar.MONTH); 
										
										// Counts whole months and ignores days: an expiry of
										// 03/15/2026 on 11/02/2024 gives 12*2 + (2-10) = 16.
										int total = (12 * years ) + months;
										miriVO.setRemainingMonths(total);
									}
									catch (Exception e) {										
									}
									miriDB.updateRecordByActivationCode(currentActivationCode, miriVO);
								}
								catch (Exception e) {
									e.printStackTrace();
								}																								
							}
						}
						catch (Exception e) {									
						}							
						
						miriDB = null;
						miriVO = null;
						
					}
				}
			}
		}
	}

}
