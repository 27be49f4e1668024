/*
 * Tests the word content provider and its database through a ContentResolver, as another app would
 * reach them. It covers prefix queries, single-word lookups and MIME types, and the refusal of
 * unknown URIs, queries without text and writes. It also covers exact lookups by text and id, and
 * how AssetOpenHelper copies the packaged words once per version. Tests that read words call
 * checkForUpgrade first, because queries read the installed copy.
 */
package com.zallatix.android.provider;

import static com.zallatix.android.Words.addInstalledWord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordProviderTest {

	private final Context mApp = RuntimeEnvironment.getApplication();
	private final ContentResolver mResolver = mApp.getContentResolver();

	/**
	 * The caller must leave the cursor on a valid row: the do-while reads that row before it
	 * advances.
	 */
	private static List<String> column(Cursor cursor, int index) {
		List<String> values = new ArrayList<String>();
		do {
			values.add(cursor.getString(index));
		} while (cursor.moveToNext());
		return values;
	}

	@Test
	public void givesOtherAppsPrefixMatchesSingleWordsAndTypes() {
		new WordDatabase(mApp).checkForUpgrade();
		// The prefix goes in selectionArgs; upper-case "CATAC" still matches lower-case words, so
		// prefix matching ignores case, unlike the exact lookup tested below.
		Cursor matches = mResolver.query(WordProvider.CONTENT_URI, null, null, new String[] {"CATAC"}, null);
		assertEquals(Arrays.asList("_id", WordDatabase.KEY_WORD), Arrays.asList(matches.getColumnNames()));
		// No moveToFirst is needed: the provider returns its cursor already on the first row.
		String firstId = matches.getString(0);
		assertEquals(Arrays.asList("cataclysm", "cataclysmic", "catacomb", "catacombs", "catacosinos"),
				column(matches, 1));

		Uri word = Uri.withAppendedPath(WordProvider.CONTENT_URI, firstId);
		// Appending a row's _id to CONTENT_URI addresses one word, whose cursor holds the word in
		// column 0.
		assertEquals(Arrays.asList("cataclysm"), column(mResolver.query(word, null, null, null, null), 0));

		assertEquals(WordProvider.WORDS_MIME_TYPE, mResolver.getType(WordProvider.CONTENT_URI));
		assertEquals(WordProvider.DEFINITION_MIME_TYPE, mResolver.getType(word));
		// The search-suggestion path answers with SearchManager's suggestion MIME type.
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, mResolver.getType(Uri.parse(
				"content://" + WordProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY)));
	}

	@Test
	public void refusesUnknownUrisQueriesWithoutTextAndWrites() {
		// The provider matches no "definition" path, so both query and getType throw for it.
		Uri unknown = Uri.parse("content://" + WordProvider.AUTHORITY + "/definition");
		assertThrows(IllegalArgumentException.class, () -> mResolver.query(unknown, null, null, new String[] {"cat"}, null));
		assertThrows(IllegalArgumentException.class, () -> mResolver.getType(unknown));
		// A query on CONTENT_URI with no selection arguments has no text to match and is refused.
		assertThrows(IllegalArgumentException.class, () -> mResolver.query(WordProvider.CONTENT_URI, null, null, null, null));
		assertThrows(UnsupportedOperationException.class, () -> mResolver.insert(WordProvider.CONTENT_URI, new ContentValues()));
		assertThrows(UnsupportedOperationException.class, () -> mResolver.update(WordProvider.CONTENT_URI, new ContentValues(), null, null));
		assertThrows(UnsupportedOperationException.class, () -> mResolver.delete(WordProvider.CONTENT_URI, null, null));
	}

	@Test
	public void anExactLookupFindsOnlyTheSameText() {
		WordDatabase words = new WordDatabase(mApp);
		words.checkForUpgrade();
		int id = words.getWordByWord("cat").getId();
		assertEquals("cat", words.getWordById(String.valueOf(id)).getWord());
		// Lookup by text matches the whole text, case included: "Cat" and the prefix "catac" find
		// nothing, and id "0" names no word.
		assertNull(words.getWordByWord("Cat"));
		assertNull(words.getWordByWord("catac"));
		assertNull(words.getWordById("0"));
	}

	private boolean installedHas(String word) {
		// Opens the installed file directly, not through the app's helpers, so the check sees what
		// is on disk; FTSword is searched with the full-text MATCH operator.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("zallatix_android.db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		try {
			return db.query("FTSword", null, WordDatabase.KEY_WORD + " MATCH ?", new String[] {word},
					null, null, null).moveToFirst();
		} finally {
			db.close();
		}
	}

	@Test
	public void copiesTheWordsOncePerVersionAndRefusesAReadOnlyOpenAtAnother() {
		// 13 is the version the installed database carries, as HomeActivityTest also expects.
		AssetOpenHelper current = new AssetOpenHelper(mApp, null, 13);
		current.checkForUpgrade();
		// again, while the helper still holds the first check's handle
		current.checkForUpgrade();
		current.close();
		addInstalledWord("qqzx");
		// The marker word, added after the first copy, survives another check at the same version,
		// which shows that the copy is not repeated.
		current.checkForUpgrade();
		current.close();
		assertTrue(installedHas("qqzx"));

		AssetOpenHelper next = new AssetOpenHelper(mApp, null, 14);
		// The installed copy is still at 13, so getDatabase at version 14 throws SQLiteException
		// before an upgrade check.
		assertThrows(SQLiteException.class, next::getDatabase);
		next.checkForUpgrade();
		next.close();
		// After the check at 14 the marker is gone: a version change replaces the installed file
		// with a fresh copy stamped 14.
		assertFalse(installedHas("qqzx"));
		assertEquals(14, next.getDatabase().getVersion());
	}
}
