// Stand-in for the iFlytek speech SDK's sign-in (outside sign-in service, not rebuilt):
// the login completes at once without an error.
package com.iflytek.cloud.speech;

import android.content.Context;

public class SpeechUser {
	private static final SpeechUser USER = new SpeechUser();

	public static SpeechUser getUser() {
		return USER;
	}

	public void login(Context context, String userName, String password, String params,
			SpeechListener listener) {
		if (listener != null) {
			listener.onCompleted(null);
		}
	}
}
