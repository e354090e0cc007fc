/*
 * Robolectric tests of the recent and favourites lists and the single-verse screen. Each test
 * starts from Device.app and checks the screens against the DWDBHelper singleton. Rows are tapped
 * by making the ListView build its children, and the Intent the Activity then starts is read back
 * from its shadow.
 */
package com.telsarex.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.adapters.VerseAdapter;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private DWDBHelper mDb;

	@Before
	public void setUp() {
		// Device.app clears the helper's singleton first, so getInstance builds a new helper for
		// this test instead of reusing an earlier test's.
		mDb = DWDBHelper.getInstance(Device.app());
	}

	private static Intent tapRow(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		// Makes the ListView create its row views, so getChildAt(position) finds one to click.
		shadowOf(lv).populateItems();
		// The position is passed as the item id as well.
		lv.performItemClick(lv.getChildAt(position), position, position);
		// Takes the next Intent this Activity started, so each later call sees the one after it.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Verse verseOf(Intent intent) {
		return (Verse) intent.getSerializableExtra(Constant.INTENT_VERSE);
	}

	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void recentListShowsTheDaysVerseAndOpensIt() {
		// Opening the main screen records the day's verse in recent, so the list then holds
		// exactly that one row.
		Robolectric.buildActivity(MainActivity.class).setup();
		Verse day = mDb.getRecentVerses().get(0);
		Activity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
		assertEquals(1, ((ListView) recent.findViewById(R.id.lvRecent)).getCount());

		Intent open = tapRow(recent, R.id.lvRecent, 0);
		assertEquals(ShowVerseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Constant.INTENT_RECENT, open.getStringExtra(Constant.ACTIVITY_TYPE));
		assertEquals(day.getID(), verseOf(open).getID());
	}

	@Test
	public void favouritesListNewestFirstAndReloadedOnResume() {
		// Favourite 4 is added before 9; the database returns them in that order, yet the screen's
		// first row must be 9.
		mDb.addFavouriteVerse(mDb.getVerseByID("4"));
		mDb.addFavouriteVerse(mDb.getVerseByID("9"));
		ActivityController<FavouritesActivity> c = Robolectric.buildActivity(FavouritesActivity.class).setup();
		Intent open = tapRow(c.get(), R.id.lvFavourites, 0);
		assertEquals("9", verseOf(open).getID());
		// There is no constant for this screen type, so its literal value is checked.
		assertEquals("Favourites", open.getStringExtra(Constant.ACTIVITY_TYPE));

		mDb.addFavouriteVerse(mDb.getVerseByID("2"));
		// Pausing and resuming must reload the list from the database: 2, added last, comes first
		// and 4, added first, comes last, three rows in all.
		c.pause().resume();
		ListView lv = (ListView) c.get().findViewById(R.id.lvFavourites);
		assertEquals(3, lv.getCount());
		assertEquals("2", ((Verse) lv.getItemAtPosition(0)).getID());
		assertEquals("4", ((Verse) lv.getItemAtPosition(2)).getID());

		VerseAdapter adapter = (VerseAdapter) lv.getAdapter();
		// Marks row 1 as selected; the rebuilt row views must show it orange and the others white.
		adapter.setSelected(1);
		adapter.notifyDataSetChanged();
		shadowOf(lv).populateItems();
		int[] backgrounds = { R.color.white, R.color.orange, R.color.white };
		for (int i = 0; i < backgrounds.length; i++)
			assertEquals(c.get().getResources().getColor(backgrounds[i]),
					((ColorDrawable) lv.getChildAt(i).findViewById(R.id.llContainer).getBackground()).getColor());
	}

	@Test
	public void showVerseShowsTheVerseTogglesTheStarAndOpensTheTopScreens() {
		Verse v = mDb.getVerseByID("7");
		// Opening from the recent list highlights the Recent tab in purple, checked below.
		Intent intent = new Intent().putExtra(Constant.INTENT_VERSE, v)
				.putExtra(Constant.ACTIVITY_TYPE, Constant.INTENT_RECENT);
		Activity a = Robolectric.buildActivity(ShowVerseActivity.class, intent).setup().get();
		assertEquals(v.getVerse(), ((TextView) a.findViewById(R.id.txtvContent)).getText().toString());
		assertEquals(v.getReference(), ((TextView) a.findViewById(R.id.txtvSource)).getText().toString());
		assertEquals(a.getResources().getColor(R.color.purple),
				((ColorDrawable) a.findViewById(R.id.llRecent).getBackground()).getColor());

		// Each tap on the star flips the favourite state in the database.
		a.findViewById(R.id.imgvStar).performClick();
		assertTrue(mDb.isFavouriteVerse(v));
		a.findViewById(R.id.imgvStar).performClick();
		assertFalse(mDb.isFavouriteVerse(v));

		// Each top icon starts its own screen, and next takes those Intents in the order they were
		// started.
		a.findViewById(R.id.imgvBook).performClick();
		assertEquals(MainActivity.class.getName(), next(a));
		a.findViewById(R.id.imgvSettings).performClick();
		assertEquals(SettingsActivity.class.getName(), next(a));
		a.findViewById(R.id.llRecent).performClick();
		assertEquals(RecentActivity.class.getName(), next(a));
		a.findViewById(R.id.llFavourites).performClick();
		assertEquals(FavouritesActivity.class.getName(), next(a));
	}
}
