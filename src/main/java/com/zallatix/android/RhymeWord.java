package com.zallatix.android;

import java.util.ArrayList;

/**
 * A rhyme returned by the rhyme service: its text and its phonemes, one list per syllable. A
 * vowel's phoneme starts with its stress digit (0, 1 or 2).
 */
public class RhymeWord {

	private final String mWord;
	private ArrayList<ArrayList<String>> mSylls;

	public RhymeWord(String word) {
		mWord = word;
	}

	public String getWord() {
		return mWord;
	}

	public ArrayList<ArrayList<String>> getSylls() {
		return mSylls;
	}

	public void setSylls(ArrayList<ArrayList<String>> sylls) {
		mSylls = sylls;
	}
}
