package com.dorlatec.mirilib.callback;

/**
 * Base of the web-service callbacks: keeps the execution status. Subclasses that hand on or
 * take back a result override getProcessedObject and sendBackResult.
 */
public abstract class MiriCallBack implements IMiriCallBack {

	private int status = INITIATED;

	@Override
	public Object getProcessedObject() {
		return null;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void sendBackResult(Object obj) {
	}
}
