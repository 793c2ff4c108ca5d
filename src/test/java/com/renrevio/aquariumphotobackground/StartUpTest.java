/*
 * Robolectric tests that launch Start_Up and check photo intake from the camera and the gallery,
 * the Crop screen, and where ad unit ids come from: string resources first, then the local
 * AdIdServer answer or ids saved by AdmobSharedManager. Each test starts a fresh AdIdServer and
 * routes AsyncTasks to a paused executor, so it can assert state before background work and then
 * release it with finishBackground. The ad classes in use keep the banner's unit id and log each
 * interstitial display under the tag InterstitialAd, and the tests read those.
 */
package com.renrevio.aquariumphotobackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.lib.admobs.AdmobModel;
import com.lib.admobs.AdmobSharedManager;
import com.lib.admobs.RequestTask;
import com.lib.admobs.server.AdIdServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * The tests cast this to Global, so the manifest must name Global as the application class.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * AdIdServer binds to this address's port and path, and the RequestTask test is given the same
	 * string.
	 */
	private final String url = app.getString(R.string.url_ads);
	// Holds the AsyncTasks until finishBackground(), so each test sees the ads before and after
	// the ad-id server's answer.
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * Null once stopped; stopServerNow checks for null, so stopping twice does nothing.
	 */
	private HttpServer server;

	/**
	 * The device's media provider, as far as a camera intent with a file URI needs it: the file
	 * it is asked to scan keeps its own URI.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any method by wrapping arg as a file URI under EXTRA_STREAM; a null arg makes
		 * new File throw NullPointerException.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The executor override must come before any launch; otherwise, tasks started during setup
	 * would run on the default executor, outside the test's control.
	 */
	@Before
	public void startServer() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(background);
		// dataFile reads a relative path, so tests must run from the project root.
		server = AdIdServer.start(url, AdIdServer.dataFile());
	}

	/**
	 * Runs after every test, so the next test can bind the same port again; shutdownNow drops any
	 * tasks still queued.
	 */
	@After
	public void stopServer() {
		stopServerNow();
		background.shutdownNow();
	}

	/**
	 * Also called mid-test to make the server unreachable or to restart it with other ids.
	 */
	private void stopServerNow() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * Resolves the launcher activity from the manifest and asserts it is Start_Up, so a manifest
	 * change fails here; setup() drives create, start and resume.
	 */
	private Start_Up launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		assertEquals(Start_Up.class.getName(), name);
		return Robolectric.buildActivity(Start_Up.class, main.setClassName(app, name)).setup().get();
	}

	/**
	 * Order matters: runAll runs the background parts, which post onPostExecute to the main
	 * looper, and idle then delivers those callbacks.
	 */
	private void finishBackground() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Assumes the R.id.adView LinearLayout holds an AdView as its first child; anything else
	 * throws ClassCastException.
	 */
	private static String banner(Activity activity) {
		LinearLayout adView = (LinearLayout) activity.findViewById(R.id.adView);
		return ((AdView) adView.getChildAt(0)).getAdUnitId();
	}

	private static List<ShadowLog.LogItem> interstitialsShown() {
		return ShadowLog.getLogsForTag("InterstitialAd");
	}

	/**
	 * Null when nothing was logged; otherwise, the latest message, such as "shown: " followed by
	 * the unit id.
	 */
	private static String lastInterstitialShown() {
		List<ShadowLog.LogItem> shown = interstitialsShown();
		return shown.isEmpty() ? null : shown.get(shown.size() - 1).msg;
	}

	/**
	 * Tests use only the decoded dimensions of this JPEG, not its pixels.
	 */
	private static void writeJpeg(File file, int width, int height) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a later call sees the next start.
	 */
	private static void assertCropOpened(Start_Up activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Crop.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launch_showsButtonsAndAdsFromResources() {
		Start_Up activity = launch();

		assertTrue(activity.getApplication() instanceof Global);
		assertTrue(activity.findViewById(R.id.imageButton1).isShown());
		assertTrue(activity.findViewById(R.id.imageButton2).isShown());
		assertEquals(app.getString(R.string.adUnitId_banner), banner(activity));
		// Before the server answers, both ids come from string resources, and the resource
		// interstitial has already been shown.
		assertEquals("shown: " + app.getString(R.string.adUnitId_intersitial), lastInterstitialShown());
	}

	@Test
	public void camera_photoGoesToGlobalAndCrop() throws IOException {
		// Registers the provider under MediaStore.AUTHORITY before launch, so media calls made
		// during the test reach it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		Start_Up activity = launch();
		Global global = (Global) activity.getApplication();

		activity.findViewById(R.id.imageButton1).performClick();

		// Two displays: one at launch and one on the camera button click.
		assertEquals(2, interstitialsShown().size());
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "demotemp/temp.jpg");
		assertEquals(Uri.fromFile(photo), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The same file URI, demotemp/temp.jpg under external storage, must be both the capture
		// output and Global.myUri.
		assertEquals(Uri.fromFile(photo), global.myUri);

		// A cancelled result must neither start Crop nor finish the activity.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, new Intent());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		writeJpeg(photo, 3, 2);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertEquals(3, global.getBitmap().getWidth());
		assertEquals(2, global.getBitmap().getHeight());
		assertCropOpened(activity);

		// A photo far larger than the 320x470 screen is decoded at a fraction of its size.
		writeJpeg(photo, 1000, 600);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
		// The 3x2 photo keeps its size, but 1000x600 comes back halved to 500x300.
		assertEquals(500, global.getBitmap().getWidth());
		assertEquals(300, global.getBitmap().getHeight());
	}

	@Test
	public void gallery_pickedImageGoesToGlobalAndCrop() throws IOException {
		Start_Up activity = launch();

		activity.findViewById(R.id.imageButton2).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		File picked = new File(app.getCacheDir(), "picked.jpg");
		writeJpeg(picked, 4, 5);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The gallery result is handled in a background task: the dialog stays up until
		// finishBackground runs that task.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		finishBackground();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Bitmap bitmap = ((Global) activity.getApplication()).getBitmap();
		assertEquals(4, bitmap.getWidth());
		assertEquals(5, bitmap.getHeight());
		assertCropOpened(activity);

		writeJpeg(picked, 800, 1000);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		finishBackground();
		bitmap = ((Global) activity.getApplication()).getBitmap();
		// 800x1000 also comes back halved, to 400x500.
		assertEquals(400, bitmap.getWidth());
		assertEquals(500, bitmap.getHeight());
	}

	@Test
	public void getPath_nullAndUnansweredUri() {
		Start_Up activity = launch();

		// Expected to return null for a null Uri and, for a content URI with no registered
		// provider, the URI's path.
		assertNull(activity.getPath(null));
		assertEquals("/photos/a.jpg", activity.getPath(Uri.parse("content://nobody/photos/a.jpg")));
	}

	@Test
	public void crop_showsBitmapFromGlobal() {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		((Global) app).setBitmap(bitmap);

		Crop crop = Robolectric.buildActivity(Crop.class).setup().get();

		ImageView image = (ImageView) crop.findViewById(R.id.imageView);
		// assertSame requires the very object set in Global, not a copy.
		assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void serverAnswer_rebuildsAdsAndStoresIds() throws IOException {
		Start_Up activity = launch();
		// Lets the launch-time request finish, so the server's ids replace the resource ones and
		// are stored.
		finishBackground();

		assertEquals("banner-id-from-server", banner(activity));
		assertEquals("shown: intersitial-id-from-server", lastInterstitialShown());
		AdmobModel stored = new AdmobSharedManager(app).getAdmob();
		assertEquals("banner-id-from-server", stored.getAdUnitId_banner());
		assertEquals("intersitial-id-from-server", stored.getAdUnitId_intersitial());

		stopServerNow();
		Properties bannerOnly = new Properties();
		bannerOnly.setProperty(app.getPackageName() + ".adUnitId_banner", "banner-only");
		// The banner-only entry makes the answer's JSON lack the intersitial key.
		server = AdIdServer.start(url, bannerOnly);
		activity = launch();
		finishBackground();

		assertEquals("banner-only", banner(activity));
		// The missing intersitial id is stored as null, while the last logged display still
		// carries the resource id.
		assertEquals("shown: " + app.getString(R.string.adUnitId_intersitial), lastInterstitialShown());
		assertNull(new AdmobSharedManager(app).getAdmob().getAdUnitId_intersitial());
	}

	@Test
	public void storedIds_buildAdsWhenServerIsUnreachable() {
		// With the server stopped, the request fails, so only ids stored before launch can take
		// effect.
		stopServerNow();
		new AdmobSharedManager(app).addAdmob(new AdmobModel("stored-banner", "stored-intersitial"));
		Start_Up activity = launch();
		finishBackground();

		assertEquals("stored-banner", banner(activity));
		assertEquals("shown: stored-intersitial", lastInterstitialShown());

		new AdmobSharedManager(app).addAdmob(new AdmobModel("stored-banner", null));
		// Clears earlier displays, so the empty check covers only this launch, in which a stored
		// null intersitial id shows no interstitial.
		ShadowLog.reset();
		activity = launch();
		finishBackground();

		assertEquals("stored-banner", banner(activity));
		assertTrue(interstitialsShown().isEmpty());
		activity.findViewById(R.id.imageButton2).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void refusal_keepsResourceAdsAndStoresNothing() {
		// A one-element array lets the lambda write the result, and the non-null preset proves the
		// listener ran with null.
		AdmobModel[] answer = { new AdmobModel("not", "answered") };
		// A package with no entries gets a 404, which RequestTask turns into null.
		new RequestTask(model -> answer[0] = model).execute(url, "com.unknown.app");
		finishBackground();
		assertNull(answer[0]);

		stopServerNow();
		Start_Up activity = launch();
		finishBackground();

		assertEquals(app.getString(R.string.adUnitId_banner), banner(activity));
		// A failed request stores nothing, so getAdmob stays null and the banner keeps its
		// resource id.
		assertNull(new AdmobSharedManager(app).getAdmob());
	}
}
