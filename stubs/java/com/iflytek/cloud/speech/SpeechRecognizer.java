// Stand-in for the iFlytek speech recognizer (outside service, no device microphone here).
// It hears no speech and answers error 10118, unless a test hands it a result first with
// setNextResult; that result (JSON text, as the real service sends) is then delivered once.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechRecognizer {
	private static String nextResult = null;
	private final HashMap<String, String> parameters = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean cancelled = false;

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	public static void setNextResult(String resultJson) {
		nextResult = resultJson;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public void startListening(final RecognizerListener listener) {
		final String result = nextResult;
		nextResult = null;
		cancelled = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					listener.onError(new SpeechError(10118, "您好像没有说话哦"));
					return;
				}
				listener.onBeginOfSpeech();
				if (!cancelled) {
					listener.onResult(new RecognizerResult(result), true);
				}
			}
		});
	}

	public void cancel() {
		cancelled = true;
	}
}
