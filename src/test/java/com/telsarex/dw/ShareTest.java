/*
 * Robolectric tests of sharing a verse from the main screen, the single-verse screen and
 * WidgetShareActivity through a pop-up of targets. SMS and Google Plus start a plain-text
 * ACTION_SEND, email goes through a chooser and phone starts ACTION_DIAL. Facebook and Twitter
 * open an edit dialog whose text is posted in the background, to Request's feed and to a local
 * TwitterStubServer that the twitter4j base URL points at. Posts are awaited by polling the main
 * looper. The widget screen must finish after back, after each target and after a Twitter post
 * that fails.
 */
package com.telsarex.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Session;
import com.telsarex.dailywisdom.R;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.randomize.RandomData;
import com.telsarex.stubs.TwitterStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Application app;
	private final TwitterStubServer twitter = new TwitterStubServer();

	@Before
	public void setUp() throws Exception {
		app = Device.app();
		// Started before any screen is built, so every Twitter post in a test reaches it.
		twitter.start();
		// Points twitter4j's REST calls at the stub instead of the real service.
		System.setProperty("twitter4j.restBaseURL", twitter.baseUrl());
	}

	@After
	public void tearDown() {
		twitter.stop();
		// Cleared so a later test does not post to a stopped server.
		System.clearProperty("twitter4j.restBaseURL");
	}

	private static Dialog click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Running the main looper lets the click's work show its next dialog, which
		// getLatestDialog then returns.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the screen's share icon, then a target of the share pop-up; returns the dialog then on top. */
	private static Dialog share(Activity a, int target) {
		// The share icon opens the pop-up of targets, which is the latest dialog once the looper
		// has run.
		a.findViewById(R.id.imgvShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return click(ShadowDialog.getLatestDialog(), target);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 50 times, 100 ms apart (about five seconds), running the main looper each
		// time so results posted back from background work are handled.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a timeout fails the test.
		assertTrue(done.getAsBoolean());
	}

	private static String text(Verse v) {
		// The full text a share starts with: intro, verse and reference joined by single spaces,
		// then a fixed site suffix in parentheses.
		return v.getIntro() + " " + v.getVerse() + " " + v.getReference() + " (verses.example)";
	}

	private static void assertCarries(Verse v, String text) {
		assertTrue(text, text.contains(v.getIntro()) && text.contains(v.getVerse()) && text.contains(v.getReference()));
	}

	private ShowVerseActivity verseScreen(Verse v) {
		// The literal keys match Constant.INTENT_VERSE and Constant.ACTIVITY_TYPE.
		Intent intent = new Intent(app, ShowVerseActivity.class).putExtra("verse", v).putExtra("activity_type", "Favourites");
		return Robolectric.buildActivity(ShowVerseActivity.class, intent).setup().get();
	}

	private WidgetShareActivity widget() {
		Intent intent = new Intent(app, WidgetShareActivity.class).putExtra(Constant.ACTIVITY_TYPE, Constant.WIDGET);
		return Robolectric.buildActivity(WidgetShareActivity.class, intent).setup().get();
	}

	@Test
	public void mainScreenSharesBySmsEmailPhoneAndGooglePlus() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The verse the main screen shows and shares.
		Verse v = RandomData.sVerse;
		// SMS and Google Plus both send the verse as plain text.
		for (int target : new int[] { R.id.rlSMS, R.id.rlGooglePlus }) {
			share(main, target);
			Intent send = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertCarries(v, send.getStringExtra(Intent.EXTRA_TEXT));
		}
		share(main, R.id.rlEmail);
		// Email is wrapped in a chooser, with the send Intent inside as EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The subject is the app title string, a colon and the verse's theme.
		assertEquals(main.getString(R.string.lcw) + ": " + v.getTheme(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertCarries(v, mail.getStringExtra(Intent.EXTRA_TEXT));
		share(main, R.id.rlPhone);
		// The phone target only opens the dialler.
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void facebookPostsEditedTextOnlyWhenNotEmpty() throws Exception {
		Verse v = DWDBHelper.getInstance(app).getVerseByID("5");
		ShowVerseActivity screen = verseScreen(v);
		Dialog fb = share(screen, R.id.rlFacebook);
		EditText et = fb.findViewById(R.id.etFacebook);
		assertEquals(text(v), et.getText().toString());
		// The edit box starts with the full text; cleared, it must post nothing.
		et.setText("");
		click(fb, R.id.imgvShare);
		// An empty text does not even open a Facebook session.
		assertNull(Session.getActiveSession());

		// The feed may already hold posts, so a copy is taken and only the new entry is counted.
		List<String> feed = new ArrayList<String>(Request.getFeed());
		fb = share(screen, R.id.rlFacebook);
		((EditText) fb.findViewById(R.id.etFacebook)).setText("Edited");
		click(fb, R.id.imgvShare);
		feed.add("Edited");
		// The post runs in the background, so the test waits for exactly one more entry.
		await(() -> Request.getFeed().size() == feed.size());
		assertEquals(feed, Request.getFeed());
		// Posting asks the session for publish permission.
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));

		// an OK result that the session did not ask for plays no sound
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on, so a played sound would leave one in
		// the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		screen.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(players.isEmpty());
	}

	@Test
	public void twitterShowsTextThatFitsAndPostsItUnlessEmpty() throws Exception {
		// Full text 163 characters; without the site and the reference it fits.
		Verse v = DWDBHelper.getInstance(app).getVerseByID("16");
		ShowVerseActivity screen = verseScreen(v);
		Dialog tw = share(screen, R.id.rlTwitter);
		String shown = ((EditText) tw.findViewById(R.id.etTwitter)).getText().toString();
		// The full text runs past 140 characters; the text offered fits in 140 and still holds the
		// verse.
		assertTrue(shown, text(v).length() > 140 && shown.length() <= 140 && shown.contains(v.getVerse()));
		((EditText) tw.findViewById(R.id.etTwitter)).setText("");
		click(tw, R.id.imgvShare);

		// A new dialog offers the same fitted text, and it is posted unedited.
		click(share(screen, R.id.rlTwitter), R.id.imgvShare);
		await(() -> !twitter.statuses().isEmpty());
		// Exactly one status, the fitted text, so the emptied attempt sent nothing.
		assertEquals(Arrays.asList(shown), twitter.statuses());
	}

	@Test
	public void shareDialogsKeepTheirVerseWhenTheScreenIsRecreated() throws Exception {
		Verse v = DWDBHelper.getInstance(app).getVerseByID("16");
		Intent intent = new Intent(app, ShowVerseActivity.class).putExtra("verse", v).putExtra("activity_type", "Favourites");
		ActivityController<ShowVerseActivity> screen = Robolectric.buildActivity(ShowVerseActivity.class, intent).setup();
		screen.get().findViewById(R.id.imgvShare).performClick();
		// Recreated with the pop-up open, the screen shows it again and SMS still carries the
		// verse.
		recreate(screen);
		click(ShadowDialog.getLatestDialog(), R.id.rlSMS);
		assertCarries(v, shadowOf(screen.get()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		share(screen.get(), R.id.rlFacebook);
		// The Facebook dialog comes back after recreation with its full text.
		Dialog fb = recreate(screen);
		assertEquals(text(v), ((EditText) fb.findViewById(R.id.etFacebook)).getText().toString());
		// Back closes the Facebook dialog without posting before the Twitter part starts.
		fb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		String shown = ((EditText) share(screen.get(), R.id.rlTwitter).findViewById(R.id.etTwitter)).getText().toString();
		Dialog tw = recreate(screen);
		assertEquals(shown, ((EditText) tw.findViewById(R.id.etTwitter)).getText().toString());
		// Posting from the restored dialog sends the text shown before recreation.
		click(tw, R.id.imgvShare);
		await(() -> !twitter.statuses().isEmpty());
		assertEquals(Arrays.asList(shown), twitter.statuses());
	}

	/** Recreates the screen as a rotation does; returns the dialog that comes back on top. */
	private static Dialog recreate(ActivityController<?> screen) {
		// Destroys and rebuilds the Activity as a rotation does; running the looper lets the
		// dialogs be restored.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void widgetFacebookPostEndsTheActivity() throws Exception {
		WidgetShareActivity w = widget();
		Dialog fb = click(ShadowDialog.getLatestDialog(), R.id.rlFacebook);
		// The widget shares the same verse that the widget's list row shows.
		String text = text(RandomData.getWidgetVerse());
		assertEquals(text, ((EditText) fb.findViewById(R.id.etFacebook)).getText().toString());
		click(fb, R.id.imgvShare);
		// The screen finishes only once the post is done, so the test waits for it.
		await(w::isFinishing);
		List<String> feed = Request.getFeed();
		assertEquals(text, feed.get(feed.size() - 1));
	}

	@Test
	public void widgetTwitterEndsTheActivityWhetherThePostSucceedsOrFails() throws Exception {
		WidgetShareActivity w = widget();
		Dialog tw = click(ShadowDialog.getLatestDialog(), R.id.rlTwitter);
		String shown = ((EditText) tw.findViewById(R.id.etTwitter)).getText().toString();
		click(tw, R.id.imgvShare);
		await(w::isFinishing);
		assertEquals(Arrays.asList(shown), twitter.statuses());

		// With the stub stopped the post fails, and the screen must still finish.
		twitter.stop();
		w = widget();
		click(click(ShadowDialog.getLatestDialog(), R.id.rlTwitter), R.id.imgvShare);
		await(w::isFinishing);
	}

	@Test
	public void widgetShareEndsOnBackAndAfterEachOtherTarget() {
		// 0 stands for pressing back instead of choosing a target.
		for (int target : new int[] { 0, R.id.rlSMS, R.id.rlEmail, R.id.rlPhone, R.id.rlGooglePlus }) {
			WidgetShareActivity w = widget();
			Dialog d = ShadowDialog.getLatestDialog();
			if (target == 0)
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				click(d, target);
			// The failure message names the target by its resource entry name.
			assertTrue(target == 0 ? "Back" : app.getResources().getResourceEntryName(target), w.isFinishing());
		}
	}
}
