/*
 * The contract for completion callbacks: a handler for a result or exception, a getter for the
 * object the callback built, a status get/set pair, and a way for another callback to pass a
 * result back.
 */
package com.dorlatec.mirilib.callback;

public interface IMiriCallBack {

	/**
	 * Lifecycle status codes, numbered 0 through 11 in order.
	 */
	public final int INITIATED				= 0x00000000;
	public final int INITIALIZED			= 0x00000001;
	public final int PRE_EXE_STARTED		= 0x00000002;
	public final int PRE_EXE_COMPLETED		= 0x00000003;		
	public final int BACKGROUND_STARTED		= 0x00000004;
	public final int BACKGROUND_COMPLETED	= 0x00000005;	
	public final int POST_EXECUTION_STARTED	= 0x00000006;
	public final int POST_EXECUTION_COMPLETED	= 0x00000007;
	public final int COMPLETED 	= 0x00000008;
	public final int BACKGROUND_EXCEPTION 		= 0x00000009;
	public final int POST_EXE_EXCEPTION 		= 0x0000000A;
	public final int FINALIZED 		= 0x0000000B;				
	
	public void 	onExecutionCompleted(Object result, Exception ex);
	public Object 	getProcessedObject();	
	public int 		getStatus();
	public void 	setStatus(int status);
	public void		sendBackResult(Object obj);
}
