/*
 * Robolectric tests that drive ListDisplay through an ActivityController and check what a user
 * would see. They cover the list rows, play and stop previews, the sliding panel, and saving a
 * row's raw sound to external storage as ringtone, notification or contact ringtone. They also
 * cover the catalog that a background load puts into the static ListDisplay.appsList, and the exit
 * dialog. The helpers all read the fields that start() sets, so start() must run before any of
 * them. The static catalog is cleared after each test, once any queued load is done.
 */
package com.daltevo.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListDisplayTest {

	/**
	 * Set by start() and null until then; row(), tapRow() and tap() all depend on them.
	 */
	private ActivityController<ListDisplay> controller;
	private ListDisplay activity;
	private ListView list;

	@After
	public void resetCatalog() throws InterruptedException {
		// Clearing only after the queued load has finished keeps a load still in flight from
		// setting the list again while the next test runs.
		waitForCatalog();
		ListDisplay.appsList = null;
	}

	private ListDisplay start() {
		// setup() takes the activity through create, start and resume, so the list is laid out and
		// its rows exist before row() reads them.
		controller = Robolectric.buildActivity(ListDisplay.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.list);
		return activity;
	}

	/** LoadApps runs on AsyncTask's serial executor: a task queued behind it runs once it is done. */
	private static void waitForCatalog() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The latch is released by a task on the same serial executor, and the 60 s limit fails
		// the test instead of hanging it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}

	private View row(int position) {
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one. For example, position 3 with row 0 first on screen gives child 3. A
		// row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tapRow(int position) {
		// The position is also passed as the row id, so an item-click listener gets the same
		// number from either argument.
		list.performItemClick(row(position), position, position);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	private static int drawableOf(View image) {
		// Robolectric's shadow records which resource the drawable was made from, so icons can be
		// compared with R.drawable ids instead of pixels.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Vertical offset, in px of a 100 px panel, at which the animation starts. */
	private static float startOffset(Animation animation) {
		// The view and its parent are both 100 px square, so a relative shift of one full height
		// reads as 100. Sampling at time 0, with the start time also 0, gives the first frame.
		animation.initialize(100, 100, 100, 100);
		animation.setStartTime(0);
		Transformation transformation = new Transformation();
		animation.getTransformation(0, transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	private byte[] rawBytes(int id) throws IOException {
		try (InputStream in = activity.getResources().openRawResource(id)) {
			return in.readAllBytes();
		}
	}

	private static String toast() {
		// Fails with a NullPointerException when no toast was shown, so a test that expects none
		// calls getTextOfLatestToast itself.
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void launchShowsRowsHiddenPanelAndBanner() {
		start();
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("River", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.av_play, drawableOf(row(0).findViewById(R.id.imageView2)));
		assertEquals(R.drawable.menu_normal, drawableOf(row(0).findViewById(R.id.menu)));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pannel).getVisibility());
		LinearLayout banner = activity.findViewById(R.id.banner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// Pausing and resuming is expected to add a second child to the banner, taking the count
		// from 1 to 2.
		controller.pause().resume();
		assertEquals(2, banner.getChildCount());
	}

	@Test
	public void playButtonPlaysStopsAndSwitchesRows() {
		// Robolectric's player needs media info for a source before it can prepare it. Here every
		// source gets a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		ImageView first = row(0).findViewById(R.id.imageView2);
		ImageView third = row(2).findViewById(R.id.imageView2);

		first.performClick();
		assertEquals(R.raw.sound1, shadowOf(activity.mPlayer).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mPlayer).getState());
		assertEquals(R.drawable.av_pause, drawableOf(first));

		// Row 2 is expected to play sound10, so row order does not follow the numbering of the
		// sound resources. Switching rows must also reset the first row's icon to play.
		third.performClick();
		assertEquals(R.raw.sound10, shadowOf(activity.mPlayer).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mPlayer).getState());
		assertEquals(R.drawable.av_play, drawableOf(first));
		assertEquals(R.drawable.av_pause, drawableOf(third));

		// Tapping the row that is playing stops it outright: the state is STOPPED, not PAUSED, and
		// the icon goes back to play.
		third.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.mPlayer).getState());
		assertEquals(R.drawable.av_play, drawableOf(third));

		// After a stop, the same player object must start the sound again when a row is tapped.
		first.performClick();
		assertEquals(R.raw.sound1, shadowOf(activity.mPlayer).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mPlayer).getState());
		assertEquals(R.drawable.av_pause, drawableOf(first));
	}

	@Test
	public void panelSlidesInFromRowOrMenuAndOutOnClose() {
		start();
		View pannel = activity.findViewById(R.id.pannel);

		tapRow(1);
		assertEquals(View.VISIBLE, pannel.getVisibility());
		// An offset of 100 means the entry animation starts one full panel height below its place
		// and slides up. The exit animation at 243 starts at 0, from where the panel rests.
		assertEquals(100f, startOffset(pannel.getAnimation()), 0.01f);
		tap(R.id.close);
		assertEquals(View.INVISIBLE, pannel.getVisibility());
		assertEquals(0f, startOffset(pannel.getAnimation()), 0.01f);

		// The menu icon of a row opens the panel just as tapping the row does.
		row(3).findViewById(R.id.menu).performClick();
		assertEquals(View.VISIBLE, pannel.getVisibility());
		assertEquals(100f, startOffset(pannel.getAnimation()), 0.01f);
	}

	/** Checks the copy of the row's sound and the MediaStore row inserted for it; returns that row's Uri. */
	private Uri assertSavedAndInserted(int position, String flag) throws IOException {
		File copy = activity.soundFile;
		// The copy must sit in a folder named after the package at the root of external storage.
		// Its name is Adventure, then digits, then .ogg.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "com.daltevo.ringtones"), copy.getParentFile());
		assertTrue(copy.getName().matches("Adventure\\d+\\.ogg"));
		// The copy is compared byte for byte with the raw resource that this row plays.
		assertArrayEquals(rawBytes(activity.sound[position]), Files.readAllBytes(copy.toPath()));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pannel).getVisibility());

		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		// Only the first recorded insert is checked. Its data column must hold the copy's path,
		// and the given ringtone or notification flag must be true.
		ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
		assertEquals(copy.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(values.getAsBoolean(flag));
		Uri media = resolver.getInsertStatements().get(0).getUri();
		// A delete against the same table Uri is expected as well.
		assertEquals(media, resolver.getDeleteStatements().get(0).getUri());
		// Robolectric's resolver numbers inserted rows from 1.
		return Uri.withAppendedPath(media, "1");
	}

	@Test
	public void ringtoneButtonSavesRowSoundAndSetsDefaultRingtone() throws IOException {
		start();
		// The row tapped chooses which sound the panel's buttons act on.
		tapRow(4);
		tap(R.id.callerringtone);
		Uri inserted = assertSavedAndInserted(4, MediaStore.Audio.Media.IS_RINGTONE);
		// The system default ringtone must point at the MediaStore row that was inserted.
		assertEquals(inserted, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertEquals("set the ringtone sucessfully", toast());
	}

	@Test
	public void storageThatCannotBeWrittenLeavesTheRingtoneAndOpensNoPicker() throws IOException {
		start();
		// A plain file where the app's folder belongs makes the copy fail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.daltevo.ringtones").createNewFile());
		tapRow(4);
		tap(R.id.callerringtone);
		// When the copy fails, no default ringtone is set and no toast appears. The contact button
		// then starts no picker either.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(R.id.contact);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void notificationButtonSavesRowSoundAndSetsNotificationSound() throws IOException {
		start();
		// Here the row is picked through its menu icon rather than by tapping the row.
		row(5).findViewById(R.id.menu).performClick();
		tap(R.id.notification);
		Uri inserted = assertSavedAndInserted(5, MediaStore.Audio.Media.IS_NOTIFICATION);
		assertEquals(inserted, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals("set the notification sucessfully", toast());
	}

	/** The device's contacts provider: one contact, id 7, named Ann; updates are recorded. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each update's Uri and values are recorded in call order, and the tests read index 0.
		 */
		final List<Uri> updated = new ArrayList<>();
		final List<ContentValues> updates = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are the caller's projection. The one row holds three values,
			// and MatrixCursor rejects a row whose length differs from the column count, so only a
			// three-column projection fits. Any other last path segment gives an empty cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("7".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] {"7", "Ann", 1});
			}
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			updated.add(uri);
			updates.add(values);
			// Reports one changed row for every update.
			return 1;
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
	}

	private Contacts pickContact(int position, String contactId) throws IOException {
		// The fake provider is registered under the real contacts authority before launch, so the
		// activity's contact queries and updates go to it.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		start();
		tapRow(position);
		tap(R.id.contact);
		// The sound is already copied when the picker opens, before any contact is chosen.
		assertArrayEquals(rawBytes(activity.sound[position]), Files.readAllBytes(activity.soundFile.toPath()));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
		// Delivers the pick result to the activity as if the user had chosen that contact Uri.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		return contacts;
	}

	@Test
	public void contactButtonAssignsSavedSoundToPickedContact() throws IOException {
		// Id 7 is the one contact the provider knows, so the query finds it and the update targets
		// that contact's Uri.
		Contacts contacts = pickContact(2, "7");
		assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), contacts.updated.get(0));
		assertEquals(activity.soundFile.getAbsolutePath(),
				contacts.updates.get(0).getAsString(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));
		assertEquals("Ringtone assigned to: Ann", toast());
	}

	@Test
	public void contactThatTheProviderDoesNotKnowToastsTheErrorAndUpdatesNothing() throws IOException {
		// An unknown id gives an empty cursor. The expected toast is the text MatrixCursor uses
		// when a value is read past its last row, and no update may happen.
		Contacts contacts = pickContact(2, "99");
		assertTrue(contacts.updates.isEmpty());
		assertEquals("After last row.", toast());
	}

	@Test
	public void launchLoadsTheCatalogFromTheFeed() throws InterruptedException {
		start();
		// The load runs in the background, so the list is read only after the queued load has
		// finished.
		waitForCatalog();
		List<App> apps = ListDisplay.appsList;
		assertEquals(5, apps.size());
		String[] names = {"Orange Notes", "Blue Weather", "Green Timer", "Purple Radio", "Broken Icon"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], apps.get(i).getAppName());
		}
		assertEquals("http://appcatalog.example/purple-radio", apps.get(3).getAppUrl());
		// The first icon is expected to decode to 64 px wide, while the fifth app stays listed
		// with no image.
		assertEquals(64, apps.get(0).getImage().getWidth());
		// An icon that can't be fetched leaves the app listed without an image.
		assertNull(apps.get(4).getImage());
	}

	@Test
	public void feedThatCannotBeFetchedLeavesTheCatalogAsItWas() throws Exception {
		List<App> before = new ArrayList<>();
		// A failed fetch must leave the static list untouched: the same object, not a new empty
		// list. The parser is called directly, without launching the activity.
		ListDisplay.appsList = before;
		new XmlDataParser().parseXmlData("http://appcatalog.example/missing.xml");
		assertSame(before, ListDisplay.appsList);
	}

	@Test
	public void exitDialogShowsCatalogAppsAndCancelsOrExits() throws InterruptedException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		waitForCatalog();
		// A preview is started first, so the end of the test can check that destroying the
		// activity releases the player.
		row(0).findViewById(R.id.imageView2).performClick();
		MediaPlayer player = activity.mPlayer;
		// Back is expected to show the exit dialog instead of finishing at once.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Slot 4 shows the fourth catalog app: its name, the very same Bitmap object, and an
		// animation on the icon. Tapping it starts an ACTION_VIEW on the app's link.
		assertEquals("Purple Radio", ((TextView) dialog.findViewById(R.id.app4name)).getText().toString());
		ImageView app4 = dialog.findViewById(R.id.app4);
		assertSame(ListDisplay.appsList.get(3).getImage(), ((BitmapDrawable) app4.getDrawable()).getBitmap());
		assertNotNull(app4.getAnimation());
		app4.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://appcatalog.example/purple-radio", open.getDataString());

		// Cancel closes the dialog without finishing, and a second back press builds a new dialog.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.exit).performClick();
		assertFalse(again.isShowing());
		assertTrue(activity.isFinishing());
		// The system destroys a finished activity; the preview that was playing is released.
		controller.pause().stop().destroy();
		// END is the player's state after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void offlineLaunchSkipsTheCatalogAndTheExitDialogStillWorks() throws InterruptedException {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network, ConnectionDetector reports offline and the test expects the
		// catalog to stay null.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		waitForCatalog();
		assertNull(ListDisplay.appsList);

		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// With no catalog, tapping an app slot must start nothing and throw nothing.
		dialog.findViewById(R.id.app1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());

		activity.onBackPressed();
		// Exit still finishes the activity when there is no catalog.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertTrue(activity.isFinishing());
	}
}
