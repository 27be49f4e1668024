package com.zallatix.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatix.android.provider.WordDatabase;
import com.zallatix.android.provider.WordProvider;
import com.zallatix.android.ui.RhymeListItemView;
import com.zallatix.android.ui.RhymesActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: words of the app's dictionary as the app addresses them, and what a list shows.
 */
public final class Words {

	private Words() {
	}

	/** The word's content URI, installing the word database first as the app's start does. */
	public static Uri uri(String word) {
		Context app = RuntimeEnvironment.getApplication();
		new WordDatabase(app).checkForUpgrade();
		int id = new WordDatabase(app).getWordByWord(word).getId();
		return Uri.withAppendedPath(WordProvider.CONTENT_URI, String.valueOf(id));
	}

	/** Adds a word, one the rhyme service does not know, to the installed word database. */
	public static void addInstalledWord(String word) {
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("zallatix_android.db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues row = new ContentValues();
		row.put(WordDatabase.KEY_WORD, word);
		db.insert("FTSword", null, row);
		db.close();
	}

	/** The intent that opens the rhymes screen on a dictionary word. */
	public static Intent rhymes(String word) {
		return new Intent(RuntimeEnvironment.getApplication(), RhymesActivity.class).setData(uri(word));
	}

	/** The text of each row of a list, header included. */
	public static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getView(i, null, list);
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
					: ((RhymeListItemView) row).getRhymeWord().getWord());
		}
		return rows;
	}
}
