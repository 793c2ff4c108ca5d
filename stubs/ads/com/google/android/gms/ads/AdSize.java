// Stand-in for Google Mobile Ads, an ad service that no registry here serves: no ad is fetched.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
