/*
 * Lazily created singleton holding one Activity, which each init call replaces.
 */
package com.lib.admobs.controls;

import android.app.Activity;

/** Keeps the activity that shows the ads. */
public class ActivityContextor {
	private static ActivityContextor instance;
	private Activity activity;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ActivityContextor getInstance() {
		if (instance == null) {
			instance = new ActivityContextor();
		}
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
	}
}
