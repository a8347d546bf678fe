/*
 * Provides a blocking HTTP GET helper that returns the response body as a stream; nothing here
 * closes that stream, so the caller must.
 */
package com.taltaza.appRecommendation;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * Opens a plain GET on the URL and returns its body stream, or null if the request fails or
	 * the server does not answer 200. Must not be called on the main thread.
	 */
	public static InputStream getStreamFromURL(String imageURL) {
		InputStream in = null;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Waits at most 5 s to connect and 10 s between reads; a timeout surfaces as an
			// IOException and gives null, and the read timeout also applies to the caller's reads
			// of the returned stream.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			// Any status other than 200, e.g. 404, disconnects and gives null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
			} else {
				Log.v("HttpUtils--->", "response " + conn.getResponseCode() + " for " + imageURL);
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
}
