/*
 * Fetches ad unit ids off the main thread: doInBackground builds the URL, performs the GET and
 * parses the JSON, and onPostExecute then runs on the main thread and passes the result to the
 * listener. Any exception, including missing params, a non-200 status, an empty body or bad JSON,
 * collapses to null.
 */
package com.lib.admobs;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Asks the ad-id server for this app's unit ids: run with (url, packageName), it sends
 * GET url?package=packageName and hands the model, or null on any failure, to the listener.
 */
public class RequestTask extends AsyncTask<String, Void, AdmobModel> {

	public interface OnCallBackListener {
		void onFinish(AdmobModel adsModel);
	}

	private final OnCallBackListener listener;

	public RequestTask(OnCallBackListener listener) {
		this.listener = listener;
	}

	@Override
	protected AdmobModel doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0] + "?package="
					+ URLEncoder.encode(params[1], "UTF-8")).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// The \\A delimiter makes next() return the whole body as one token; an empty body
				// throws, and the outer catch turns that into null.
				JSONObject json = new JSONObject(new Scanner(connection.getInputStream(),
						"UTF-8").useDelimiter("\\A").next());
				// A key missing from the answer gives a null id, so a banner-only answer yields a
				// model whose intersitial id is null.
				return new AdmobModel(json.optString("adUnitId_banner", null),
						json.optString("adUnitId_intersitial", null));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(AdmobModel result) {
		listener.onFinish(result);
	}
}
