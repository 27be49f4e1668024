package com.zallatix.android.provider;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.zallatix.android.Word;

import java.util.HashMap;

public class WordDatabase {
	private static final String TAG = "WordDatabase";

	//The column holding the word text, used in search suggestion results.
	public static final String KEY_WORD = SearchManager.SUGGEST_COLUMN_TEXT_1;

	/**
	 * Raising this number makes the next checkForUpgrade replace the device database with the
	 * asset copy.
	 */
	private static final int DATABASE_VERSION = 13;
	private static final String FTS_VIRTUAL_TABLE = "FTSword";

	private final AssetOpenHelper mDbOpenHelper;

	/**
	 * The query builder only accepts columns listed in this map. Both _ID and the intent data id
	 * are aliases of the FTS rowid.
	 */
	private static final HashMap<String,String> mColumnMap = buildColumnMap();

	/**
	 * Constructor
	 * @param context The Context within which to work, used to create the DB
	 */
	public WordDatabase(Context context) {
		mDbOpenHelper = new AssetOpenHelper(context, null, DATABASE_VERSION );
	}

	public void checkForUpgrade () {
		try {
			mDbOpenHelper.checkForUpgrade();
		} finally {
			// Closing after the check means the next query reopens the file read-only through
			// getDatabase.
			mDbOpenHelper.close();
		}
	}

	/**
	 * Builds a map for all columns that may be requested, which will be given to the 
	 * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include 
	 * all columns, even if the value is the key. This allows the ContentProvider to request
	 * columns w/o the need to know real column names and create the alias itself.
	 */
	private static HashMap<String,String> buildColumnMap() {
		HashMap<String,String> map = new HashMap<String,String>();
		map.put(KEY_WORD, KEY_WORD);
		map.put(BaseColumns._ID, "rowid AS " +
				BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		return map;
	}

	/**
	 * Returns a Cursor positioned at the word specified by rowId
	 *
	 * @param rowId id of word to retrieve
	 * @param columns The columns to include, if null then all are included
	 * @return Cursor positioned to matching word, or null if not found.
	 */
	public Cursor getWordCursorById(String rowId, String[] columns) {
		String selection = "rowid = ?";
		String[] selectionArgs = new String[] {rowId};
		Cursor cursor = query(selection, selectionArgs, columns);

		return cursor;
	}

	/**
	 * Returns a Word positioned at the word specified by rowId
	 *
	 * @param rowId id of word to retrieve
	 * @return Word positioned to matching word, or null if not found.
	 */
	public Word getWordById(String rowId) {
		Word word = null;
		String[] columns = new String[] {BaseColumns._ID, KEY_WORD};
		Cursor cursor = getWordCursorById(rowId, columns);

		//If we got results, get the first one
		if (cursor != null) {
			try {
				// query() has already moved to the first row. Column 0 is _ID, parsed to an
				// Integer, and column 1 is the word text.
				word =  new Word(cursor.getString(1),Integer.valueOf(cursor.getString(0)));
			}
			finally {
				cursor.close();
				mDbOpenHelper.close();
			}
		}
		return word;
	}

	/**
	 * Returns Word that exactly matches word string
	 *
	 * @param wordString text to match
	 * @return Word positioned to matching word, or null if not found.
	 */
	public Word getWordByWord(String wordString) {
		Word word = null;

		//Search for the word (full-text match)
		String selection = KEY_WORD + " MATCH ?";
		String[] selectionArgs = new String[] {wordString};
		String[] columns = new String[] {BaseColumns._ID, KEY_WORD};
		// MATCH is a full-text search and can return rows that only contain the term.
		Cursor cursor = query(selection, selectionArgs, columns);

		//If we got results, search for the word
		if (cursor != null) {
			try {
				do {
					String wordFromQuery = cursor.getString(1);
					// Only a row whose text equals wordString exactly, including case, is
					// accepted. The first such row wins.
					if (wordFromQuery.equals(wordString)) {
						word = new Word(cursor.getString(1),Integer.valueOf(cursor.getString(0)));
						break;
					}
				} while(cursor.moveToNext());
			}
			finally {
				cursor.close();
				mDbOpenHelper.close();
			}
		}
		return word;
	}

	/**
	 * Returns a Cursor over all words that match the given query
	 *
	 * @param query The string to search for
	 * @param columns The columns to include, if null then all are included
	 * @return Cursor over all words that match, or null if none found.
	 */
	public Cursor getWordMatches(String query, String[] columns) {
		String selection = KEY_WORD + " MATCH ?";
		// The trailing * turns this into a prefix search, e.g. "cat" becomes "cat*" and also
		// matches "cats".
		String[] selectionArgs = new String[] {query+"*"};

		return query(selection, selectionArgs, columns);
	}

	/**
	 * Performs a database query.
	 * @param selection The selection clause
	 * @param selectionArgs Selection arguments for "?" components in the selection
	 * @param columns The columns to return
	 * @return A Cursor over all rows matching the query
	 */
	private Cursor query(String selection, String[] selectionArgs, String[] columns) {
		/*
         * The SQLiteBuilder provides a map for all possible columns requested to
         * actual columns in the database, creating a simple column alias mechanism
         * by which the ContentProvider does not need to know the real column names
         */
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// The factory makes every cursor from this builder a MyCursor.
		builder.setCursorFactory(new MyCursorFactory());
		builder.setTables(FTS_VIRTUAL_TABLE);
		builder.setProjectionMap(mColumnMap);

		// A null or empty result returns null rather than an empty cursor, so callers must check
		// for null. A returned cursor is already on its first row.
		Cursor cursor = builder.query(mDbOpenHelper.getDatabase(), 
				columns, selection, selectionArgs, null, null, null);

		//Found no result
		if (cursor == null) {
			//never close connection until done, if found close connection
			return null;
		} else if (!cursor.moveToFirst()) {
			cursor.close();
			//never close connection until done, if found close connection
			return null;
		}
		return cursor;
	}

	/**
	 * Custom subclass of SQLiteCursor that logs when it is closed.
	 */
	public class MyCursor extends SQLiteCursor {

		/**
		 * The database is kept only so close() can check it before logging.
		 */
		final SQLiteDatabase mDatabase;

		/**
		 * Basic constructor.
		 *
		 * @param db
		 * @param driver
		 * @param editTable
		 * @param query
		 */
		public MyCursor(SQLiteDatabase db,SQLiteCursorDriver driver, String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
			mDatabase = db;
		}

		/** 
		 * Closes the cursor without logging.
		 *
		 */
		public void closeForReuse() {
			super.close();
		}

		/** 
		 * Closes the cursor and logs the close; the database itself stays open.
		 */
		@Override
		public void close() {
			// Closing the cursor does not close the database handle held by the helper.
			super.close();
			if (mDatabase != null) {
				Log.i(TAG, "Closing db in Cursor");
			}
		}

	}

	/**
	 * Factory that creates {@link MyCursor} instances for queries.
	 */
	class MyCursorFactory implements SQLiteDatabase.CursorFactory {

		@Override
		public Cursor newCursor(SQLiteDatabase db,
				SQLiteCursorDriver masterQuery, String editTable,
				SQLiteQuery query) {
			return new MyCursor(db, masterQuery, editTable, query);
		}
	}
}
