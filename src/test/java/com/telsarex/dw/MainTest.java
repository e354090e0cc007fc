/*
 * Robolectric tests of the main screen: the verse of the day kept in preferences, the arrows that
 * step through verse ids, the favourite star, and DWDBHelper's handling of a duplicate favourite
 * and an unknown id. Each test starts from Device.app, so the database helper is built fresh, and
 * reads preferences through ApplicationPreferences.
 */
package com.telsarex.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private DWDBHelper mDb;
	private ApplicationPreferences mPrefs;

	@Before
	public void setUp() {
		mDb = DWDBHelper.getInstance(Device.app());
		mPrefs = ApplicationPreferences.getInstance();
	}

	private Activity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertShows(Activity a, Verse v) {
		assertEquals(v.getTheme(), text(a, R.id.txtvTheme));
		assertEquals(v.getIntro(), text(a, R.id.txtvAuthor));
		assertEquals(v.getVerse(), text(a, R.id.txtvContent));
		assertEquals(v.getReference(), text(a, R.id.txtvSource));
	}

	private static boolean starActive(Activity a) {
		ImageView star = (ImageView) a.findViewById(R.id.imgvStar);
		// The star's state is seen only in its bitmap, so it is compared pixel by pixel with the
		// active star image.
		return ((BitmapDrawable) star.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.star_favourite_active));
	}

	private int recentId() {
		// RECENT_VERSE holds the id of the verse being shown, as a decimal string.
		return Integer.parseInt(mPrefs.get(ApplicationPreference.RECENT_VERSE));
	}

	@Test
	public void verseOfTheDayIsPickedOnceADayAndRecorded() {
		Activity first = main();
		String dayId = mPrefs.get(ApplicationPreference.VERSE_ID);
		Verse day = mDb.getVerseByID(dayId);
		assertShows(first, day);
		assertEquals(1, mDb.getRecentVerses().size());
		assertEquals(dayId, mDb.getRecentVerses().get(0).getID());

		// A second opening on the same day shows the same verse and records no second recent row.
		assertShows(main(), day);
		assertEquals(dayId, mPrefs.get(ApplicationPreference.VERSE_ID));
		assertEquals(1, mDb.getRecentVerses().size());
	}

	@Test
	public void arrowsStepFiftyWithOneWrapAndBookBringsTheDayBack() {
		Activity a = main();
		int rows = mDb.getNumberOfRows();
		int day = recentId();
		// Ids run 1 to rows and wrap: with 100 rows, day 70 gives 120, past the end, so 20; day 30
		// gives 80.
		int next = day + 50 > rows ? day + 50 - rows : day + 50;
		a.findViewById(R.id.imgvArrowRight).performClick();
		assertEquals(next, recentId());
		assertShows(a, mDb.getVerseByID("" + next));

		a.findViewById(R.id.imgvArrowLeft).performClick();
		a.findViewById(R.id.imgvArrowLeft).performClick();
		// Zero counts as wrapped because no verse has id 0: with 100 rows, day 50 gives 0 and so
		// 100, and day 70, having gone to 20, comes back to 20.
		int back = day - 50 <= 0 ? day - 50 + rows : day - 50;
		assertEquals(back, recentId());
		assertShows(a, mDb.getVerseByID("" + back));

		// The book icon returns to the verse of the day however far the arrows went.
		a.findViewById(R.id.imgvBook).performClick();
		assertEquals(day, recentId());
		assertShows(a, mDb.getVerseByID("" + day));
	}

	@Test
	public void starAddsAndRemovesTheFavourite() {
		Activity a = main();
		Verse day = mDb.getVerseByID(mPrefs.get(ApplicationPreference.VERSE_ID));
		assertFalse(starActive(a));
		// The click goes to imgvStarCut while imgvStar shows the state.
		a.findViewById(R.id.imgvStarCut).performClick();
		assertTrue(mDb.isFavouriteVerse(day));
		assertTrue(starActive(a));
		a.findViewById(R.id.imgvStarCut).performClick();
		assertFalse(mDb.isFavouriteVerse(day));
		assertFalse(starActive(a));
	}

	@Test
	public void databaseKeepsAFavouriteOnceAndAnswersNullForAnUnknownId() {
		Verse v = mDb.getVerseByID("3");
		mDb.addFavouriteVerse(v);
		// The second add is ignored, leaving one favourite.
		mDb.addFavouriteVerse(v);
		assertEquals(1, mDb.getFavouritesVerse().size());
		// One past the row count is just past the last id, since ids run 1 to rows.
		assertNull(mDb.getVerseByID("" + (mDb.getNumberOfRows() + 1)));
		// With at least 50 verses, one step of 50 wraps at most once, which the arrow test's
		// arithmetic relies on.
		assertTrue(mDb.getNumberOfRows() >= 50);
	}
}
