/*
 * Activity that displays the bitmap held by the application object; getApplication must return
 * Global, or the cast throws ClassCastException.
 */
package com.renrevio.aquariumphotobackground;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the photo that Start_Up left in Global. */
public class Crop extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or findViewById returns null.
		setContentView(R.layout.activity_crop);
		((ImageView) findViewById(R.id.imageView))
				.setImageBitmap(((Global) getApplication()).getBitmap());
	}
}
