/*
 * Static navigation and sharing helpers for the screens: search, home, the rhymes of a random
 * word, dictionary and thesaurus pages, and the clipboard. Each builds an Intent or calls a system
 * service from the Context or Activity passed in; the only state is one shared Random.
 */
package com.zallatix.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zallatix.android.R;
import com.zallatix.android.provider.WordProvider;
import com.zallatix.android.ui.HomeActivity;
import com.zallatix.android.ui.RhymesActivity;

import java.util.Random;

public class UIUtils {

	private static final Random sRandom = new Random();

	/**
	 * Opens the system search UI; its suggestions and queries go to SearchActivity.
	 */
	public static void goSearch(Activity activity) {
		activity.onSearchRequested();
	}

	/**
	 * Returns to HomeActivity, clearing the activities above it.
	 */
	public static void goHome(Context context) {
		Intent home = new Intent(context, HomeActivity.class);
		// CLEAR_TOP finishes the activities above an existing HomeActivity in the task instead of
		// stacking a second home screen.
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(home);
	}

	/**
	 * Opens RhymesActivity on a random word: the provider lists the words starting with a random
	 * letter and one of them is picked.
	 */
	public static void goRandomRhyme(Activity activity) {
		// nextInt(26) gives 0 to 25, so the letter runs from 'a' to 'z'; 2, for example, gives
		// "c". The letter goes in as the selection argument, which the provider matches as a word
		// prefix.
		String letter = String.valueOf((char) ('a' + sRandom.nextInt(26)));
		Cursor cursor = activity.getContentResolver().query(WordProvider.CONTENT_URI, null, null,
				new String[] {letter}, null);
		if (cursor != null) {
			try {
				// Picks a row from 0 to count - 1; column 0 is the word's _id, which becomes the
				// last path segment of the rhymes URI.
				cursor.moveToPosition(sRandom.nextInt(cursor.getCount()));
				Intent rhymes = new Intent(activity, RhymesActivity.class);
				rhymes.setData(Uri.withAppendedPath(WordProvider.CONTENT_URI, cursor.getString(0)));
				activity.startActivity(rhymes);
			} finally {
				cursor.close();
			}
		}
	}

	public static void goDictionary(Context context, String word) {
		openUrl(context, context.getString(R.string.dictionary_com_url, word));
	}

	public static void goThesaurus(Context context, String word) {
		openUrl(context, context.getString(R.string.thesaurus_com_url, word));
	}

	private static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void copyToClipboard(Context context, String word) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The word is both the clip's label and its text.
		clipboard.setPrimaryClip(ClipData.newPlainText(word, word));
	}
}
