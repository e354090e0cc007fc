/*
 * Keeps the app's SQLite store: a verses table filled from the verses.txt asset when the database
 * is first created, and recent and favourites tables that hold only verse ids. One shared helper
 * is built on the application context. Every read goes through queryVerses, which selects verse
 * columns, joined to the list table where needed, and turns each row into a Verse. Recent verses
 * come back newest first and favourites oldest first, and a verse can be a favourite only once.
 */
package com.telsarex.dw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsarex.dw.datamodel.Verse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Verses come from assets/verses.txt, one per line: theme, intro, verse, reference, tab-separated.
 * The line number is the verse id.
 */
public class DWDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "dailywisdom.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The trailing space keeps the WHERE or JOIN clause that callers append a separate token.
	 */
	private static final String SELECT_VERSE = "SELECT v.id, v.theme, v.intro, v.verse, v.reference FROM verses v ";

	private static DWDBHelper sInstance;
	private Context mContext;

	public static synchronized DWDBHelper getInstance(Context context) {
		if (sInstance == null) {
			// Keeping the application context rather than the caller's lets the shared helper
			// outlive the Activity that first asked for it.
			sInstance = new DWDBHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private DWDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE verses (id INTEGER PRIMARY KEY, theme TEXT, intro TEXT, verse TEXT, reference TEXT)");
		db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, verse_id INTEGER REFERENCES verses(id))");
		db.execSQL("CREATE TABLE favourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, verse_id INTEGER UNIQUE REFERENCES verses(id))");
		// SQLiteOpenHelper runs onCreate inside one transaction.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("verses.txt"), "UTF-8"));
			String line;
			// Pre-incremented below, so the first line gets id 1; a file of 50 lines fills ids 1
			// to 50 with no gap, and getNumberOfRows then equals the highest id.
			int id = 0;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				ContentValues values = new ContentValues();
				values.put("id", ++id);
				values.put("theme", fields[0]);
				values.put("intro", fields[1]);
				values.put("verse", fields[2]);
				values.put("reference", fields[3]);
				db.insert("verses", null, values);
			}
			reader.close();
		} catch (IOException e) {
			// Throwing out of onCreate ends SQLiteOpenHelper's transaction without committing it,
			// so no partly filled table is kept.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Verse getVerseByID(String id) {
		ArrayList<Verse> verses = queryVerses(SELECT_VERSE + "WHERE v.id = ?", id);
		// The id is the primary key, so at most one row comes back; an unknown id gives null.
		return verses.isEmpty() ? null : verses.get(0);
	}

	public int getNumberOfRows() {
		// Counts rows rather than reading the largest id; with ids 1 to n from onCreate the two
		// are the same.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "verses");
	}

	public void addRecentVerse(Verse verse) {
		ContentValues values = new ContentValues();
		values.put("verse_id", verse.getID());
		// recent has no unique column, so the same verse added twice is stored twice, each time
		// with a larger _id.
		getWritableDatabase().insert("recent", null, values);
	}

	public ArrayList<Verse> getRecentVerses() {
		// Descending _id puts the last addRecentVerse first.
		return queryVerses(SELECT_VERSE + "JOIN recent r ON r.verse_id = v.id ORDER BY r._id DESC");
	}

	public boolean isFavouriteVerse(Verse verse) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "favourites", "verse_id = ?", new String[] { verse.getID() }) > 0;
	}

	public void addFavouriteVerse(Verse verse) {
		ContentValues values = new ContentValues();
		values.put("verse_id", verse.getID());
		// verse_id is UNIQUE, so with CONFLICT_IGNORE a second add of the same verse inserts
		// nothing and keeps the first row and its _id.
		getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeFavouriteVerse(Verse verse) {
		getWritableDatabase().delete("favourites", "verse_id = ?", new String[] { verse.getID() });
	}

	public ArrayList<Verse> getFavouritesVerse() {
		// Ascending _id lists the oldest favourite first.
		return queryVerses(SELECT_VERSE + "JOIN favourites f ON f.verse_id = v.id ORDER BY f._id");
	}

	private ArrayList<Verse> queryVerses(String sql, String... args) {
		ArrayList<Verse> verses = new ArrayList<Verse>();
		// args is empty for the list queries, which have no placeholders.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			verses.add(new Verse(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
		}
		cursor.close();
		return verses;
	}
}
