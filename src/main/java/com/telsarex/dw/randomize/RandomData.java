/*
 * Chooses which verse to show and keeps the choice in the static sVerse and in stored preferences.
 * The verse of the day is picked at random once per day, and TIME holds the date of the last pick.
 * Two separate positions step through the database in strides of COUNT_NEXT_VERSE and wrap around
 * the row count: RECENT_VERSE for the main view and WIDGET_VERSE for the widget. IDs are taken to
 * run from 1 to getNumberOfRows().
 */
package com.telsarex.dw.randomize;

import static com.telsarex.dw.preferences.ApplicationPreference.*;

import android.util.Log;

import com.telsarex.dw.DWApplication;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.preferences.ApplicationPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class RandomData {

	public static Verse sVerse;
	private static final int COUNT_NEXT_VERSE = 50;
	
	public static Verse getVerseForDay(){
		ApplicationPreferences appPreferences = ApplicationPreferences.getInstance();
		String randomDate = appPreferences.get(TIME);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Parsing is done only to fill the formatter's calendar, which getCalendar reads next;
			// a parse failure is ignored.
			formatter.parse(randomDate);
		} catch (Exception exc) {

		}
		Calendar date = formatter.getCalendar();
		Calendar now = Calendar.getInstance();
		DWDBHelper dbHandler = DWDBHelper
				.getInstance(DWApplication.getAppContext());

		// Each field is compared on its own, so a new pick happens when today's year, month or day
		// of month is greater than the stored one.
		if (now.get(Calendar.YEAR) > date.get(Calendar.YEAR)
				|| now.get(Calendar.MONTH) > date.get(Calendar.MONTH)
				|| now.get(Calendar.DAY_OF_MONTH) > date
						.get(Calendar.DAY_OF_MONTH)) {
			int randomVerseId = getRandomID();

			sVerse = dbHandler
					.getVerseByID("" + randomVerseId);
			dbHandler.addRecentVerse(sVerse);
			// Calendar's MONTH is zero-based, hence the +1, so the saved text matches the
			// yyyy-MM-dd pattern used when reading it back.
			appPreferences.setString(TIME, "" + now.get(Calendar.YEAR) + "-"
					+ (now.get(Calendar.MONTH) + 1) + "-"
					+ now.get(Calendar.DAY_OF_MONTH));
			// The new pick becomes the starting point for both stepping positions.
			appPreferences.setString(WIDGET_VERSE, sVerse.getID());
			appPreferences.setString(VERSE_ID, sVerse.getID());
			appPreferences.setString(RECENT_VERSE, sVerse.getID());
		} else {
			// On the same day, the verse is reloaded from VERSE_ID, and both positions are reset
			// to it.
			sVerse = dbHandler
					.getVerseByID(appPreferences.get(VERSE_ID));
			appPreferences.setString(WIDGET_VERSE, sVerse.getID());
			appPreferences.setString(RECENT_VERSE, sVerse.getID());
		}
		// Both branches return null; callers get the chosen verse through sVerse.
		return null;
	}
	
	private static int getRandomID() {
		Random random = new Random();
		// nextInt(rows) + 1 gives an ID from 1 to rows. It needs at least 1 row, or nextInt
		// throws.
		return random.nextInt(DWDBHelper
				.getInstance(DWApplication.getAppContext()).getNumberOfRows()) + 1;
	}
	
	public static Verse getNextVerse() {
		ApplicationPreferences appPreferences = ApplicationPreferences
				.getInstance();
		int prevVerseID = Integer.parseInt(appPreferences
				.get(RECENT_VERSE));

		DWDBHelper dbHandler = DWDBHelper
				.getInstance(DWApplication.getAppContext());

		int numberOfRows = dbHandler.getNumberOfRows();
		// For example, with 120 rows and RECENT_VERSE at 100, 100 + 50 = 150 is over 120, so the
		// next ID is 30.
		int nextVerseID = prevVerseID + COUNT_NEXT_VERSE;
		// A single subtraction keeps the ID in range only while the row count is at least
		// COUNT_NEXT_VERSE.
		if (nextVerseID > numberOfRows) {
			nextVerseID -= numberOfRows;
		}
		sVerse = dbHandler.getVerseByID("" + nextVerseID);
		appPreferences.setString(RECENT_VERSE,
				"" + nextVerseID);
		return sVerse;
	}
	
	public static Verse getWidgetVerse() {
		ApplicationPreferences appPreferences = ApplicationPreferences
				.getInstance();
		// Throws NumberFormatException if the stored value is not an integer.
		int verseID = Integer.parseInt(appPreferences
				.get(WIDGET_VERSE));
		return DWDBHelper.getInstance(
				DWApplication.getAppContext()).getVerseByID(
				"" + verseID);
	}

	public static Verse getNextWidgetVerse() {
		ApplicationPreferences appPreferences = ApplicationPreferences
				.getInstance();
		int prevVerseID = Integer.parseInt(appPreferences
				.get(WIDGET_VERSE));
		DWDBHelper dbHandler = DWDBHelper
				.getInstance(DWApplication.getAppContext());
		int numberOfRows = dbHandler.getNumberOfRows();
		int nextVerseID = prevVerseID + COUNT_NEXT_VERSE;
		if (nextVerseID > numberOfRows) {
			nextVerseID -= numberOfRows;
		}
		// Unlike getNextVerse, this moves only WIDGET_VERSE and leaves sVerse unchanged.
		Verse verse = dbHandler.getVerseByID("" + nextVerseID);
		appPreferences.setString(
				WIDGET_VERSE, "" + nextVerseID);
		return verse;
	}
	
	public static Verse getPreviousWidgetVerse() {
		ApplicationPreferences appPreferences = ApplicationPreferences
				.getInstance();
		int nextVerseID = Integer.parseInt(appPreferences
				.get(WIDGET_VERSE));
		DWDBHelper dbHandler = DWDBHelper
				.getInstance(DWApplication.getAppContext());
		int numberOfRows = dbHandler.getNumberOfRows();
		// For example, with 120 rows and WIDGET_VERSE at 30, 30 - 50 = -20, and adding 120 gives
		// 100, which undoes the forward step.
		int prevVerseID = nextVerseID - COUNT_NEXT_VERSE;
		if (prevVerseID <= 0) {
			prevVerseID += numberOfRows;
		}

		Verse verse = dbHandler.getVerseByID("" + prevVerseID);
		appPreferences.setString(
				WIDGET_VERSE, "" + prevVerseID);
		return verse;
	}
	
	public static Verse getPreviousVerse() {
		ApplicationPreferences appPreferences = ApplicationPreferences
				.getInstance();
		int nextVerseID = Integer.parseInt(appPreferences
				.get(RECENT_VERSE));
		DWDBHelper dbHandler = DWDBHelper
				.getInstance(DWApplication.getAppContext());
		int numberOfRows = dbHandler.getNumberOfRows();
		// This mirrors getPreviousWidgetVerse but moves RECENT_VERSE and updates sVerse.
		int prevVerseID = nextVerseID - COUNT_NEXT_VERSE;
		if (prevVerseID <= 0) {
			prevVerseID += numberOfRows;
		}
		sVerse = dbHandler.getVerseByID("" + prevVerseID);
		Log.d("debID", prevVerseID + "  >?");
		appPreferences.setString(RECENT_VERSE,
				"" + prevVerseID);
		return sVerse;
	}
}
