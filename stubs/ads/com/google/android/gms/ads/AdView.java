// Stand-in for Google Mobile Ads, an ad service that no registry here serves: no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

/** A banner that, once loaded, shows its unit id as text. */
public class AdView extends TextView {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	// The size of a banner that shows only text does not matter here.
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void loadAd(AdRequest request) {
		setText("Ad: " + adUnitId);
	}
}
