/*
 * Application subclass used as an in-memory, process-wide holder for the current photo.
 */
package com.renrevio.aquariumphotobackground;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

/** Holds the photo between Start_Up and Crop. */
public class Global extends Application {
	private Bitmap bitmap;
	/**
	 * Package-private with no getter, so same-package code reads it directly.
	 */
	Uri myUri;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setMyUri(Uri myUri) {
		this.myUri = myUri;
	}
}
