/*
 * Immutable pair of ids created by RequestTask, AdmobSharedManager and callers; fields are final
 * and set only in the constructor, so a model never changes after creation.
 */
package com.lib.admobs;

/** A banner and an interstitial ad unit id; either may be null. */
public class AdmobModel {
	private final String adUnitId_banner;
	private final String adUnitId_intersitial;

	public AdmobModel(String adUnitId_banner, String adUnitId_intersitial) {
		this.adUnitId_banner = adUnitId_banner;
		this.adUnitId_intersitial = adUnitId_intersitial;
	}

	public String getAdUnitId_banner() {
		return adUnitId_banner;
	}

	public String getAdUnitId_intersitial() {
		return adUnitId_intersitial;
	}
}
