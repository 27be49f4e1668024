/*
 * Turns a search intent into a word to rhyme. A chosen suggestion is forwarded straight to
 * RhymesActivity. A typed query is lower-cased; if it exactly matches a dictionary word, it is
 * forwarded by id. Otherwise the provider's matches are copied into a list whose clicks open
 * RhymesActivity. After forwarding, this activity finishes itself so it does not stay behind on
 * Back.
 */
package com.zallatix.android.ui;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatix.android.R;
import com.zallatix.android.Word;
import com.zallatix.android.provider.WordDatabase;
import com.zallatix.android.provider.WordProvider;
import com.zallatix.android.util.UIUtils;

import java.util.ArrayList;

/**
 * Handles search queries and shows the matching words
 */
public class SearchActivity extends ListActivity {

	public static final String TAG = "SearchActivity";	

	WordAdapter mAdapter;
	private TextView mListHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		connectActionButtons();

		mAdapter = new WordAdapter(this, R.layout.word_list_item, new ArrayList<Word>());		

		// TODO: there is still the issue with the header being inherently selectable
		mListHeader = (TextView) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header, null);		
		// The header occupies list position 0, which shifts every adapter index by one in
		// onListItemClick.
		getListView().addHeaderView(mListHeader);
		setListAdapter(mAdapter);

		// onCreate can be treated the same as onNewIntent
		onNewIntent(getIntent());
	}

	private void connectActionButtons() {
		ImageButton homeButton = (ImageButton) findViewById(R.id.title_btn_home);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onHomeClick(v);
			}
		});

		ImageButton searchButton = (ImageButton) findViewById(R.id.title_btn_search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick(v);
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// Handle result of user selecting suggestion, and
			// start the RhymesActivity with the selected word
			startRhymesActivity(intent.getData());
			// Finished after forwarding, so Back from the rhymes screen skips this screen.
			finish();

		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Handle result of user submitting a search box query			
			String query = intent.getStringExtra(SearchManager.QUERY);

			// Transform the query to always be lower case
			query = query.toLowerCase();

			Log.i(TAG, "ACTION_SEARCH with query: " + query);

			// See if the query is a direct match, if so, start RhymesActivity
			WordDatabase wd = new WordDatabase(this);
			// The exact lookup uses the lower-cased query, so mixed-case input only matches words
			// stored in lower case.
			Word word = wd.getWordByWord(query);

			if (word != null) {
				// Builds the id URI that RhymesActivity parses; id 42 gives CONTENT_URI followed
				// by "/42".
				Uri wordUri = WordProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(word.getId())).build();
				startRhymesActivity(wordUri);
				finish();
			} else {
				// The query is passed as the only selection argument; a null cursor counts as no
				// matches and selects the empty-result header.
				Cursor cursor = getContentResolver().query(WordProvider.CONTENT_URI, null, null, new String[] {query}, null);
				try {

					if (cursor == null) {
						mListHeader.setText(getResources().getString(R.string.no_search_results, query));
					} else {
						mListHeader.setText(getResources().getString(R.string.search_results, query));
					}
					showResults(cursor);					
				} finally {
					// showResults copies the rows into Word objects before the cursor is closed,
					// so the adapter never holds the cursor.
					if (cursor != null) {
						cursor.close();
					}
				}
			}

		}
	}

	public void onHomeClick(View v) {
		UIUtils.goHome(this);
	}

	public void onSearchClick(View v) {		
		UIUtils.goSearch(this);
	}

	private void startRhymesActivity(Uri wordUri) {
		Intent wordIntent = new Intent(this, RhymesActivity.class);
		wordIntent.setData(wordUri);
		startActivity(wordIntent);
	}

	private void showResults(Cursor cursor) {	
		mAdapter.clear();

		if (cursor != null) {
			do {
				// Column 0 is read as the id and column 1 as the word. The loop reads the current
				// row before moving, so the cursor must already be on its first row.
				mAdapter.add(new Word(cursor.getString(1), cursor.getInt(0)));
			} while (cursor.moveToNext());

		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		// Position 0 is the list header
		if (position != 0) {
			// Because of the header, list position p maps to adapter item p-1; position 3 opens
			// the id of adapter item 2.
			Intent wordIntent = new Intent(getApplicationContext(), RhymesActivity.class);

			Uri data = Uri.withAppendedPath(WordProvider.CONTENT_URI, 
					String.valueOf(mAdapter.getItem(position-1).getId()));

			wordIntent.setData(data);
			startActivity(wordIntent);
		}
	}	

}
