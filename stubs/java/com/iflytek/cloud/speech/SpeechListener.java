// Stand-in for the iFlytek speech SDK's login listener (outside service, not served).
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onData(byte[] data);

	void onEvent(int eventType, Bundle params);

	void onCompleted(SpeechError error);
}
