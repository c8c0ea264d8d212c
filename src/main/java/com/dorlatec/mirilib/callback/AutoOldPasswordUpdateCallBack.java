/*
 * A completion callback whose handler ignores the result and any exception.
 */
package com.dorlatec.mirilib.callback;

public class AutoOldPasswordUpdateCallBack extends MiriCallBack {

	@Override
	public void onExecutionCompleted(Object result, Exception exception) {
	}
}
