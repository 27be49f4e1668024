package com.zallatix.android.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Provides access to a database of words. Each word has a id and text.
 */
public class WordProvider extends ContentProvider {

	public static final String TAG = "WordProvider";

	/**
	 * This must equal the authority the provider is registered under. Otherwise the content URIs
	 * and matcher patterns will not resolve.
	 */
	public static String AUTHORITY = "com.zallatix.android.provider.WordProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/word");

	// MIME types used for returning definitions
	public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
			"/vnd.zallatix.android.words";
	public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
			"/vnd.zallatix.android.words";


	private WordDatabase mWordDatabase;

	// UriMatcher stuff
	private static final int SEARCH_WORDS = 0;
	private static final int GET_WORD = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final int REFRESH_SHORTCUT = 3;
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	/**
	 * Builds up a UriMatcher for word and search suggestion queries.
	 */
	private static UriMatcher buildUriMatcher() {
		// Unknown URIs give NO_MATCH, which getType and query reject with
		// IllegalArgumentException.
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

		// to get words ...
		matcher.addURI(AUTHORITY, "word", SEARCH_WORDS);
		// to get a particular word
		matcher.addURI(AUTHORITY, "word/#", GET_WORD);
		// Suggestion URIs with or without a trailing segment both map to SEARCH_SUGGEST. The query
		// text is taken from selectionArgs[0], not from the path.
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

		// Shortcut refresh URIs are not registered
		return matcher;
	}


	@Override
	public boolean onCreate() {
		mWordDatabase = new WordDatabase(getContext());
		// Only the wrapper object is built here. No database file is opened until the first query.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		switch(sURIMatcher.match(uri)) {
		case SEARCH_WORDS:
			Log.i(TAG, "Matched uri SEARCH_WORDS");
			return WORDS_MIME_TYPE;
		case GET_WORD:
			Log.i(TAG, "Matched uri GET_WORD");
			return DEFINITION_MIME_TYPE;
		case SEARCH_SUGGEST:
			Log.i(TAG, "Matched uri SEARCH_SUGGEST");
			return SearchManager.SUGGEST_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL "+uri);
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_WORDS:
			// selectionArgs must be non-null and hold the search text at index 0.
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			cursor = search(selectionArgs[0]);
			break;
		case GET_WORD:
			cursor = getWord(uri);
			break;
		case SEARCH_SUGGEST:
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			cursor = getSuggestions(selectionArgs[0]);
			break;
		case REFRESH_SHORTCUT:
			cursor = refreshShortcut(uri);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return cursor;
	}

	/**
	 * Handles a request for search suggestions.
	 * @param query The search query
	 * @return Cursor over all words that match the query
	 */
	private Cursor getSuggestions(String query) {
		// Input is lowercased before matching, so callers can pass mixed-case text.
		query = query.toLowerCase();
		String[] columns = new String[] {
				BaseColumns._ID,
				WordDatabase.KEY_WORD,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};


		return mWordDatabase.getWordMatches(query, columns);
	}

	/**
	 * Handles a request for search results.
	 * @param query The search query
	 * @return Cursor over all words that match the query
	 */
	private Cursor search(String query) {
		query = query.toLowerCase();
		String[] columns = new String[] {
				BaseColumns._ID,
				WordDatabase.KEY_WORD};
		return mWordDatabase.getWordMatches(query, columns);
	}

	/**
	 * Handles a request to get a single word.
	 * Only returns word, since that is all Search Framework expects back.
	 * getWordById could be called directly, if we didn't need to support
	 * the Search Framework.
	 * @param uri The requested Uri
	 * @return Cursor containing a single word
	 */
	private Cursor getWord(Uri uri) {
		// The last path segment is the numeric id accepted by the word/# pattern.
		String rowId = uri.getLastPathSegment();
		// Only the word column is returned for a single-word lookup.
		String[] columns = new String[] {WordDatabase.KEY_WORD};

		return mWordDatabase.getWordCursorById(rowId, columns);
	}


	/**
	 * Handles a request to refresh a single shortcut.
	 * We return the complete suggestion info in this method, since
	 * it's equivalent to first resolving the shortcut and then getting
	 * suggestion info (and this issues an extra query)
	 * @param uri The requested Uri
	 * @return Cursor containing a single shortcut
	 */
	private Cursor refreshShortcut(Uri uri) {
		// The last path segment is used as the row id.
		String rowId = uri.getLastPathSegment();
		String[] columns = new String[] {
				BaseColumns._ID,
				WordDatabase.KEY_WORD,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};


		return mWordDatabase.getWordCursorById(rowId, columns);
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only, so every write operation throws.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
