// Stand-in for Google Mobile Ads, an ad service that no registry here serves: no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Loads at once and tells its listener; show() logs the unit id under the tag "InterstitialAd". */
public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void show() {
		Log.i("InterstitialAd", "shown: " + adUnitId);
	}
}
