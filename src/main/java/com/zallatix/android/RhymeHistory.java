/*
 * Keeps a saved list of recent words, capped at 100, and a separate back/forward path with a
 * cursor. The list is stored in private SharedPreferences as comma-separated word:id pairs and
 * reloaded in the constructor. The path starts as a copy of the list, with the cursor on its last
 * entry. newWord saves the list, then cuts any path entries ahead of the cursor before appending.
 */
package com.zallatix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class RhymeHistory {

	private static final String TAG = "HomeActivity";
	
	private static final String PREF_FILE = "rhyme_history";
	private static final String HISTORY_KEY = "kHistory";
	private Context mContext;
	
	private ArrayList<Word> mHistory;
	private ArrayList<Word> mHistoryPath;
	private int mCurrentIndex = -1;

	
	RhymeHistory(Context context) {
		mContext = context;
		SharedPreferences history = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		String history_string = history.getString(HISTORY_KEY, null);
		mHistory = new ArrayList<Word>();
		if(history_string != null && history_string.length() != 0) {
			for(String item : history_string.split(",")) {
				String[] pair = item.split(":");
				// A saved string such as "flow:3,beat:7" becomes word flow with id 3 and word beat
				// with id 7.
				mHistory.add(new Word(pair[0], Integer.valueOf(pair[1])));
			}
		}
		mHistoryPath = new ArrayList<Word>(mHistory);
		mCurrentIndex = mHistory.size()-1;
	}
	
	public boolean canGoBack() {
		return mCurrentIndex > 0;
	}
	public boolean canGoForward() {
		return mCurrentIndex < mHistoryPath.size()-1;
	}
	
	public Word goBack() {
		if(canGoBack()) mCurrentIndex--;
		return mHistoryPath.get(mCurrentIndex);
	}
	
	public Word goForward() {
		if(canGoForward()) mCurrentIndex++;
		return mHistoryPath.get(mCurrentIndex);
	}
	
	public int getHistoryCount() {
		return mHistory.size();
	}
	
	public Word get(int index) {
		return mHistory.get(index);
	}
	
	
	public void goToIndex(int index) {
		mCurrentIndex = index;
	}
	
	public final ArrayList<Word> getHistory() {
		return mHistory;
	}
	
	public void newWord(Word word) {
		Log.i(TAG, "new history word: " + word.getWord());
		// Removing an equal entry first moves a repeated word to the end instead of storing it
		// twice.
		mHistory.remove(word);
		mHistory.add(word);
		if(mHistory.size() > 100) {
			mHistory.remove(0);
		}
		SharedPreferences history = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = history.edit();
		edit.putString(HISTORY_KEY, joinHistory());
		edit.commit();
		
		if(canGoForward()) {
			// Visiting a word after going back drops the entries ahead of the cursor, as a browser
			// does.
			mHistoryPath.subList(mCurrentIndex+1, mHistoryPath.size()).clear();
		}
		mHistoryPath.add(word);
		goForward();
		if(mHistoryPath.size() > 100) {
			mHistoryPath.remove(0);
			// keep the index on the same word after dropping the oldest entry
			mCurrentIndex--;
		}
	}
	
	public void clear() {
		SharedPreferences history = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = history.edit();
		edit.putString(HISTORY_KEY, "");
		edit.commit();
		mHistory.clear();
		mHistoryPath.clear();
		mCurrentIndex = -1;
	}
	
	/**
	 * Writes the same comma-separated word:id form that the constructor parses, with no trailing
	 * comma.
	 */
	String joinHistory() {
		StringBuilder sb = new StringBuilder();
	    for (Iterator<Word> iter = mHistory.iterator(); iter.hasNext();) {
	        Word w = iter.next();
	        sb.append(w.getWord() + ":" + w.getId());
	        if (!iter.hasNext()) {
	            break;
	        }
	        sb.append(",");
	    }
	    return sb.toString();
	}
}
