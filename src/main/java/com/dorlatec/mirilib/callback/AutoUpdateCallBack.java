/*
 * A completion callback. When there is no exception and the result is a map holding StatusCode, it
 * checks whether that code equals "0" into a local flag.
 */
package com.dorlatec.mirilib.callback;

import java.util.Map;

public class AutoUpdateCallBack extends MiriCallBack {
	
	@Override
	public void onExecutionCompleted(Object result, Exception exception) {
		
		boolean isValidated = false;
		
		if(exception == null && result != null){
			if(result instanceof Map){
				Map<String,String> response = (Map<String, String>) result;				
				if(response.containsKey("StatusCode")){
					isValidated = response.get("StatusCode").equals("0");
				}
			}
		}
	}

}
