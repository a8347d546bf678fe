// Stand-in for the iFlytek speech SDK's error (outside service, not served).
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {
	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return getMessage() + ".(错误码:" + errorCode + ")";
	}
}
