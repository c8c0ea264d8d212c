/*
 * On a finished request with no exception and a map result holding StatusCode, copies StatusCode
 * and StatusMessage into the given MiriVO, then drops its reference to that VO.
 */
package com.dorlatec.mirilib.callback;

import com.dorlatec.mirilib.common.MiriVO;

import java.util.Map;

public class AccountCheckCallBack extends MiriCallBack {

	private MiriVO miriVO;
	
	
	public AccountCheckCallBack(MiriVO mVo){		
		miriVO = mVo;
	}
	
	@Override
	public void onExecutionCompleted(Object result, Exception exception) {
		
		if(exception == null && result != null){
			Map<String,String> map = (Map<String, String>) result;
			if(map.containsKey("StatusCode")){				
				miriVO.setStatusCode(map.get("StatusCode"));
				miriVO.setStatusMessage(map.get("StatusMessage"));
				miriVO = null;
			}
		}
	}
}
