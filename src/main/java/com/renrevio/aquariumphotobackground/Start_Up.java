/*
 * Lets the user take a photo with a camera app or pick one from the gallery, and shows banner and
 * interstitial ads while doing so. Ads first use unit ids stored from an earlier run, or the app's
 * resource ids if none are stored, and are then rebuilt when the server request's callback
 * returns. The chosen image is decoded at a size that still covers the screen and is put in the
 * shared Global application object. Crop is then started and this screen finishes. The camera
 * button and onActivityResult must use the same temp file path, and selectedImageUri must be set
 * before DecodePickedImage runs.
 */
package com.renrevio.aquariumphotobackground;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lib.admobs.AdmobModel;
import com.lib.admobs.AdmobSharedManager;
import com.lib.admobs.RequestTask;
import com.lib.admobs.controls.ActivityContextor;
import com.lib.admobs.controls.ISharedAdsmob;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Start_Up extends Activity {
	ImageButton camera;
	ImageButton gallery;
	Bitmap photo;
	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_GALLERY = 2;

	/**
	 * Set in onActivityResult and then read by DecodePickedImage on a background thread.
	 */
	Uri selectedImageUri;
	String selectedImagePath;
	ProgressDialog progress;
	/**
	 * Application object that carries the camera file Uri and the decoded bitmap over to Crop.
	 */
	Global global;

	private AdView mAdView;
	private ISharedAdsmob admobManager;
	private AdmobModel admobIds;
	private LinearLayout adView;
	private InterstitialAd adMob_interstitial;

	// Rebuilds the ads with the unit ids fetched from the server and stores them
	RequestTask.OnCallBackListener callBack = new RequestTask.OnCallBackListener() {

		@Override
		public void onFinish(AdmobModel adsModel) {
			// A null model leaves the ads set up by admobLoader in place.
			if (adsModel != null) {
				// Drops the banner added by admobLoader, so only the rebuilt banner stays in the
				// container.
				adView.removeAllViews();
				mAdView = new AdView(Start_Up.this);
				mAdView.setAdSize(AdSize.SMART_BANNER);
				if (adsModel.getAdUnitId_banner() != null) {
					mAdView.setAdUnitId(adsModel.getAdUnitId_banner());
				} else {
					mAdView.setAdUnitId(getString(R.string.adUnitId_banner));
				}
				mAdView.loadAd(new AdRequest.Builder().build());
				adView.addView(mAdView);

				adMob_interstitial = new InterstitialAd(Start_Up.this);
				if (adsModel.getAdUnitId_intersitial() != null) {
					adMob_interstitial.setAdUnitId(adsModel
							.getAdUnitId_intersitial());
				} else {
					adMob_interstitial
							.setAdUnitId(getString(R.string.adUnitId_intersitial));
				}
				adMob_interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						adMob_interstitial.show();
					}
				});
				adMob_interstitial.loadAd(new AdRequest.Builder().build());
				// Stores the ids, so later calls to admobLoader can use them before the request
				// returns.
				admobManager.addAdmob(adsModel);
			}

		}
	};

	void admobLoader() {
		ActivityContextor.getInstance().init(Start_Up.this);
		admobManager = new AdmobSharedManager(Start_Up.this);
		admobIds = admobManager.getAdmob();
		adView = findViewById(R.id.adView);
		adView.removeAllViews();
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		// Started only after admobManager and adView are assigned, because onFinish uses both. It
		// runs on every call, so stored ids only cover the time until it finishes.
		new RequestTask(callBack).execute(getString(R.string.url_ads),
				getPackageName());
		// Nothing stored yet, so both ads use the unit ids from the app's string resources.
		if (admobIds == null) {
			mAdView.setAdUnitId(getString(R.string.adUnitId_banner));
			mAdView.loadAd(new AdRequest.Builder().build());
			adView.addView(mAdView);

			adMob_interstitial = new InterstitialAd(this);
			adMob_interstitial.setAdUnitId(getString(R.string.adUnitId_intersitial));
			// The interstitial is shown as soon as it loads, without waiting for a click.
			adMob_interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adMob_interstitial.show();
				}
			});
			adMob_interstitial.loadAd(new AdRequest.Builder().build());
		} else {

			// A stored model whose banner id is null leaves the container empty until the callback
			// rebuilds it.
			if (admobIds.getAdUnitId_banner() != null) {
				mAdView.setAdUnitId(admobIds.getAdUnitId_banner());
				mAdView.loadAd(new AdRequest.Builder().build());
				adView.addView(mAdView);
			}
			// With no stored interstitial id, adMob_interstitial stays null unless the callback
			// sets it, and the button handlers check for that.
			if (admobIds.getAdUnitId_intersitial() != null) {
				adMob_interstitial = new InterstitialAd(this);
				adMob_interstitial.setAdUnitId(admobIds
						.getAdUnitId_intersitial());
				adMob_interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						adMob_interstitial.show();
					}
				});
				adMob_interstitial.loadAd(new AdRequest.Builder().build());
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);

		global = (Global) this.getApplicationContext();

		camera = findViewById(R.id.imageButton1);
		gallery = findViewById(R.id.imageButton2);
		// Must run after setContentView, because it looks up the ad container in the layout.
		admobLoader();

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adMob_interstitial != null) {
					adMob_interstitial.show();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File filepath = Environment.getExternalStorageDirectory();
				// onActivityResult rebuilds this same path to read the photo, so the two must
				// change together.
				File dir = new File(filepath.getAbsolutePath() + "/demotemp/");
				dir.mkdirs();
				File f = new File(dir, "temp" + ".jpg");
				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
				global.setMyUri(Uri.fromFile(f));
				try {
					intent.putExtra("return-data", true);
					// If no app handles the intent, the exception is swallowed and the click has
					// no further effect.
					startActivityForResult(intent, PICK_FROM_CAMERA);
				} catch (ActivityNotFoundException e) {
				}
			}
		});

		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adMob_interstitial != null) {
					adMob_interstitial.show();
				}
				Intent intent = new Intent();
				intent.setType("image/*");

				intent.setAction(Intent.ACTION_PICK);

				try {
					intent.putExtra("return-data", true);

					startActivityForResult(
							Intent.createChooser(intent, "Complete action using"),
							PICK_FROM_GALLERY);
				} catch (ActivityNotFoundException e) {
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start__up, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public String getPath(Uri uri) {
		String path = null;
		// just some safety built in
		if (uri == null) {
			return path;
		}
		// try to retrieve the image path from the media store first
		String[] projection = { MediaStore.Images.Media.DATA };
		// Asks the content provider for the file path column of the picked image.
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The first row holds the path for the single image the Uri names.
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();

		} else {
			// With no cursor, the Uri's own path is used as the file path.
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * Options that decode the image in the file descriptor, or else at the path, at a power-of-two
	 * fraction of its size that still covers the screen's longer side.
	 */
	BitmapFactory.Options fitToScreen(String path, FileDescriptor fileDescriptor) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (fileDescriptor != null) {
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		} else {
			BitmapFactory.decodeFile(path, options);
		}
		DisplayMetrics screen = getResources().getDisplayMetrics();
		int longest = Math.max(screen.widthPixels, screen.heightPixels);
		options.inSampleSize = 1;
		// Example: a 4000x3000 image on a 1080x1920 screen gives longest = 1920. 4000/2 = 2000 is
		// still at least 1920, so the size becomes 2. Then 4000/4 = 1000 is below 1920, so it
		// stops at 2. If the bounds can't be read, outWidth and outHeight are -1 and the size
		// stays 1.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= longest) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return options;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("requestcode", "" + requestCode);
		Log.i("result", "" + resultCode);

		if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK) {

			// This must match the file set as EXTRA_OUTPUT by the camera button. The photo is read
			// from that file, not from the result intent.
			String filePath = Environment.getExternalStorageDirectory()
					+ "/demotemp/"+ "temp" + ".jpg";
			// Decodes the file at the reduced size worked out by fitToScreen.
			photo = BitmapFactory.decodeFile(filePath, fitToScreen(filePath, null));
			global.setBitmap(photo);
			Log.i("photo", "" + global.getBitmap());
			Intent cropIntent = new Intent(Start_Up.this, Crop.class);
			startActivity(cropIntent);
			// Finishes this screen, so going back from Crop does not return here.
			Start_Up.this.finish();
		}

		if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {
			selectedImageUri = data.getData();
			// On the thread pool executor the decode runs in parallel with other AsyncTasks
			// instead of on the default serial queue.
			new DecodePickedImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Decodes the picked gallery image in the background, then opens the crop screen
	class DecodePickedImage extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can't be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			progress = ProgressDialog.show(Start_Up.this, "", "Please wait...");
			progress.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			try {
				// Any exception from dismissing is ignored, so the bitmap check and the move to
				// Crop still run.
				progress.dismiss();
			} catch (Exception e) {
			}
			Log.i("photo", "" + global.getBitmap());
			// Nothing was decoded from the picked image: this screen stays, to pick again.
			if (global.getBitmap() == null) {
				return;
			}
			Intent cropIntent = new Intent(Start_Up.this, Crop.class);
			startActivity(cropIntent);
			Start_Up.this.finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i("asynk call ", "from");
			
			// Before KitKat the image is decoded from its file path; from KitKat on it is read
			// through the content resolver.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				selectedImagePath = getPath(selectedImageUri);
				Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath,
						fitToScreen(selectedImagePath, null));
				global.setBitmap(bitmap);
			} else {
				// Clears any bitmap from an earlier pick, so a failed decode can't pass an old
				// image to Crop.
				global.setBitmap(null);
				try {
					// The size is read through a descriptor of its own, as one that is a pipe
					// cannot be read twice.
					ParcelFileDescriptor bounds = getContentResolver()
							.openFileDescriptor(selectedImageUri, "r");
					BitmapFactory.Options options = fitToScreen(null, bounds.getFileDescriptor());
					// Closed before the second open, so only one descriptor is held at a time.
					bounds.close();
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
							.openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor
							.getFileDescriptor();
					Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
							options);
					// If opening fails, the exception is only logged and Global is left without a
					// bitmap, so Crop is not started.
					parcelFileDescriptor.close();
					global.setBitmap(image);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}
