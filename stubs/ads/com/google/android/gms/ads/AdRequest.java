// Stand-in for Google Mobile Ads, an ad service that no registry here serves: no ad is fetched.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
