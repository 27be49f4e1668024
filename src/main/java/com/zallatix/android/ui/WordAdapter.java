/*
 * Binds Word objects to rows of the layout passed in, which must contain a TextView with id
 * word_text; each row shows only the word's text.
 */
package com.zallatix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallatix.android.R;
import com.zallatix.android.Word;

import java.util.ArrayList;

/**
 * Word Adapter for rendering a list of words, each row showing the word's text in word_text.
 */
public class WordAdapter extends ArrayAdapter<Word> {

	private final int mResource;

	public WordAdapter(Context context, int resource, ArrayList<Word> items) {
		super(context, resource, items);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A row is inflated only when the list offers no recycled view; false leaves attaching
			// the row to the list itself.
			v = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		}
		TextView wordText = (TextView) v.findViewById(R.id.word_text);
		wordText.setText(getItem(position).getWord());
		return v;
	}
}
