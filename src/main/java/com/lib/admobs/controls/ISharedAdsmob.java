/*
 * Storage contract for ad unit ids, implemented by AdmobSharedManager.
 */
package com.lib.admobs.controls;

import com.lib.admobs.AdmobModel;

/** Keeps the ad unit ids between launches. */
public interface ISharedAdsmob {
	/** The stored model, or null while none was added. */
	AdmobModel getAdmob();

	void addAdmob(AdmobModel admob);
}
