/*
 * Persists one AdmobModel in the private preferences file "admob" under fixed keys; each addAdmob
 * overwrites the previous ids, and getAdmob rebuilds a new model from them.
 */
package com.lib.admobs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lib.admobs.controls.ISharedAdsmob;

/** Stores the ad unit ids in SharedPreferences. */
public class AdmobSharedManager implements ISharedAdsmob {
	private static final String STORED = "stored";
	private static final String BANNER = "adUnitId_banner";
	private static final String INTERSITIAL = "adUnitId_intersitial";
	private final SharedPreferences preferences;

	public AdmobSharedManager(Context context) {
		preferences = context.getSharedPreferences("admob", Context.MODE_PRIVATE);
	}

	@Override
	public AdmobModel getAdmob() {
		// The stored flag separates nothing-saved, which returns null, from a saved model whose
		// ids are both null, which reads back as a model of two nulls.
		if (!preferences.getBoolean(STORED, false)) {
			return null;
		}
		return new AdmobModel(preferences.getString(BANNER, null),
				preferences.getString(INTERSITIAL, null));
	}

	// A null id removes its key, so it reads back as null.
	@Override
	public void addAdmob(AdmobModel admob) {
		// A null admob throws NullPointerException before any edit; commit writes synchronously
		// and its boolean result is ignored.
		preferences.edit().putBoolean(STORED, true)
				.putString(BANNER, admob.getAdUnitId_banner())
				.putString(INTERSITIAL, admob.getAdUnitId_intersitial()).commit();
	}
}
