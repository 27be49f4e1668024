package com.zallatix.android;

import java.util.ArrayList;

/**
 * A dictionary word and its id in the word database. Rhymes loaded for it are cached on it, so
 * that Back can show them again without a request.
 */
public class Word {

	private final String mWord;
	private final int mId;
	private ArrayList<RhymeWord> mRhymeWords;

	public Word(String word, int id) {
		mWord = word;
		mId = id;
	}

	public String getWord() {
		return mWord;
	}

	public int getId() {
		return mId;
	}

	public ArrayList<RhymeWord> getRhymeWords() {
		return mRhymeWords;
	}

	public void setRhymeWords(ArrayList<RhymeWord> rhymeWords) {
		mRhymeWords = rhymeWords;
	}

	/**
	 * Two Words with the same text and id are the same word, whatever rhymes they cache.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Word)) return false;
		Word other = (Word) o;
		return mId == other.mId && mWord.equals(other.mWord);
	}

	@Override
	public int hashCode() {
		return 31 * mWord.hashCode() + mId;
	}
}
