/*
 * Shows the rhymes for one word in a list and lets the user move from rhyme to rhyme. An incoming
 * intent URI or a tapped rhyme becomes a Word. loadRhymes pushes that Word onto mActivityHistory,
 * titles the screen with it, and fills the adapter. The rows come either from rhymes already
 * cached on the Word or from a background HTTP request, whose JSON reply parseRhymeWords turns
 * into RhymeWord objects. The Back key pops that stack to reload the previous word. The action
 * bar, the options menu and the per-row context menu pass the top word or a tapped rhyme to
 * dictionary, thesaurus or clipboard helpers.
 */
package com.zallatix.android.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatix.android.AdRequestFactory;
import com.zallatix.android.ZallaTixApplication;
import com.zallatix.android.R;
import com.zallatix.android.RhymeWord;
import com.zallatix.android.Word;
import com.zallatix.android.io.HttpGetTask;
import com.zallatix.android.provider.WordDatabase;
import com.zallatix.android.util.IOUtil;
import com.zallatix.android.util.UIUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;

public class RhymesActivity extends ListActivity {


	private static final String TAG = "RhymesActivity";

	/**
	 * The word is appended unencoded to this base to form the request URL, so the word "cat"
	 * requests API_URL + "cat".
	 */
	private static final String API_URL = "http://api.wordservice.example/rhymejson/word/";

	/**
	 * Only one request is kept at a time; loadRhymes checks it and cancels it before starting
	 * another.
	 */
	private HttpGetTask mTask;

	private ProgressDialog mProgressDialog = null;
	private AlertDialog mErrorDialog = null;

	/**
	 * Back stack of the words shown in this activity; the top element is the word currently
	 * displayed, and onOpenWith and the request callback read it.
	 */
	private Stack<Word> mActivityHistory = new Stack<Word>();
	private RhymesAdapter mAdapter;

	/**
	 * Backing list shared with mAdapter, so adding to or clearing the adapter changes this list.
	 */
	private ArrayList<RhymeWord> mRhymeWords = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rhymes);

		// Click handlers for buttons on the Action Bar
		connectActionButtons();		

		mRhymeWords = new ArrayList<RhymeWord>();
		mAdapter = new RhymesAdapter(this, R.layout.rhyme_list_item, mRhymeWords);
		setListAdapter(mAdapter);		

		// Register the list to use a context menu
		registerForContextMenu(getListView());

		// The launching intent takes the same path as later intents, so its data URI must name a
		// word.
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

		ImageButton openWithButton = (ImageButton) findViewById(R.id.title_btn_open_with);
		openWithButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpenWith(v);	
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
		// The URI's last segment is the word id, so a URI ending in "/42" yields a Word with id
		// 42; a non-numeric segment makes Integer.valueOf throw.
		Uri wordUri = intent.getData();

		String[] columns = {SearchManager.SUGGEST_COLUMN_TEXT_1};
		Cursor cur = managedQuery(wordUri, columns, null, null, null);

		if (cur != null) {
			String theWord = cur.getString(0);
			Word word = new Word(theWord,Integer.valueOf(wordUri.getLastPathSegment()));						

			// A word arriving from outside starts a fresh back stack, so Back no longer returns to
			// words from the earlier chain.
			mActivityHistory.clear();

			ZallaTixApplication app = (ZallaTixApplication) getApplication();
			app.getHistory().newWord(word);

			loadRhymes(word);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Log.i(TAG, "Opening new word with id: " + id);

		// The RhymeWord carries only text, so the full Word with its id is looked up in the local
		// database by that text.
		RhymeWord rhymeWord = mAdapter.getItem(position);

		// Load the word details and rhymes
		WordDatabase wd = new WordDatabase(this);
		Word newWord = wd.getWordByWord(rhymeWord.getWord());

		// TODO: if newWord is null, it means we don't have this word in our dictionary.
		if (newWord != null) {
			ZallaTixApplication app = (ZallaTixApplication) getApplication();
			app.getHistory().newWord(newWord);

			loadRhymes(newWord);
		} else {
			// A rhyme missing from the local dictionary is only logged, and the click does
			// nothing.
			Log.e(TAG, "Trying to rhyme unknown word: " + rhymeWord.getWord());
		}

	}

	@Override
	protected void onStart() {		
		super.onStart();

		// A new ad request is made every time the activity becomes visible again.
		AdView adView = (AdView)this.findViewById(R.id.adView);	    
		AdRequest adRequest = AdRequestFactory.getAdRequest(this);	    
		adView.loadAd(adRequest);
	}

	@Override
	protected void onPause() {
		// Dialogs are dismissed before the window goes away; a later showErrorDialog reuses
		// mErrorDialog and shows it again.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}

		super.onPause();
	}

	public void onHomeClick(View v) {
		UIUtils.goHome(this);
	}

	public void onSearchClick(View v) {		
		UIUtils.goSearch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back navigates inside the activity only when there is a previous word; with one or zero
		// entries it falls to the default handling, which leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mActivityHistory.size() > 1)) {			
			// The current word is discarded and the previous one is popped as well, because
			// loadRhymes pushes it back; with stack [a, b, c], Back leaves [a, b] showing b.
			this.mActivityHistory.pop();
			Word newWord = this.mActivityHistory.pop();			
			loadRhymes(newWord);
			handled = true;
		} else {			
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The cast holds because RhymesAdapter inflates every row from rhyme_list_item and treats
		// it as a RhymeListItemView.
		RhymeWord rw = ((RhymeListItemView) info.targetView).getRhymeWord();
		String theWord = rw.getWord();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.open_with_menu, menu);

		menu.setHeaderTitle("'" + theWord + "'");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives the row the menu was opened on, so the action applies to that rhyme
		// and not to the displayed word.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		RhymeWord rw = ((RhymeListItemView) info.targetView).getRhymeWord();
		String theWord = rw.getWord();

		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.dictionary:
		{
			UIUtils.goDictionary(this, theWord);
			handled = true;
			break;
		}

		case R.id.thesaurus:
		{
			UIUtils.goThesaurus(this, theWord);
			handled = true;
			break;
		}

		case R.id.copy:
		{
			UIUtils.copyToClipboard(this, theWord);
			handled = true;
			break;
		}

		default:
		{
			handled = super.onContextItemSelected(item);
			break;
		}
		}

		return handled;
	}

	protected void showErrorDialog(String title, String message) {
		Log.w(TAG, "Error Dialog: " + title);

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// One dialog is built lazily and reused, so repeated errors replace its text instead of
		// stacking dialogs.
		if (mErrorDialog == null) {
			// Create the dialog.
			mErrorDialog = new AlertDialog.Builder(this).create();
			mErrorDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					dialog.dismiss();
				}
			} );
		}

		// Update the dialog's text.
		mErrorDialog.setTitle(title);
		mErrorDialog.setMessage(message);

		// Show the dialog.
		mErrorDialog.show();		
	}

	private void loadRhymes(Word word) {

		// The word is pushed first, so the stack top names the word being loaded even while its
		// request runs.
		mActivityHistory.push(word);

		// A new load starts only when no request exists, the last one has finished, or
		// cancel(false) succeeds. cancel(false) does not interrupt the running request, but a
		// cancelled AsyncTask does not deliver its result to onPostExecute, so old rhymes are not
		// added under the new title.
		if (mTask == null || 
				mTask.getStatus() == Status.FINISHED || 
				mTask.cancel(false)) {

			mAdapter.clear();
			mAdapter.notifyDataSetChanged();

			setRhymeTitle(word);

			// Rhymes cached on the Word by an earlier load, such as a word reached again through
			// Back, are shown without a network request.
			if (word.getRhymeWords() != null) {
				for (RhymeWord r : word.getRhymeWords()) {
					mAdapter.add(r);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				if (!IOUtil.isNetworkAvailable(this)) {
					Log.w(TAG, "Network not available");
					showErrorDialog("No Internet Connection", "An Internet connection is required to use B-Rhymes");				
				} else {
					// The indeterminate progress dialog stays up until onPostExecute or
					// showErrorDialog dismisses it.
					mProgressDialog = ProgressDialog.show(this, null, "Loading...", true);
					String url = API_URL + word.getWord();
					Log.i(TAG, "Requesting rhymes at URI: " + url);

					mTask = new HttpGetTask() {
						@Override
						protected void onPostExecute(String result) {
							mProgressDialog.dismiss();

							if (result != null) {
								// Failures arrive as result strings starting with "Error:". Each
								// is matched exactly, and any unmatched one falls through to the
								// generic message. A null result shows nothing at all.
								if (result.startsWith("Error:")) {										
									if (result.equals("Error: Illegal character")) {
										showErrorDialog(
												"Illegal Character", 
												"Only use letters a-z");
									} else if (result.equals("Error: 404")) {
										showErrorDialog(
												"Word Not Found", 
												"Check spelling?");
									} else if (result.equals("Error: 500")) {
										showErrorDialog(
												"Server Error", 
												"Please try again later");
									} else if (result.equals("Error: 0")) {
										showErrorDialog(
												"Could Not Connect", 
												"Check network connection.");
									} else {
										showErrorDialog(
												"Unknown Error", 
												"Oops. Can you email the developer and tell him how you did this?");
									}
								} else {										

									try {
										// Parsing finishes before any row is added, so a malformed
										// reply leaves the list empty and only shows the dialog
										// below.
										ArrayList<RhymeWord> rhymeWords = parseRhymeWords(result);
										for (RhymeWord rhymeWord : rhymeWords) {
											// Each parsed rhyme is appended, and the whole list is
											// cached on the stack's top Word, so a later Back to
											// this word is served from memory.
											mAdapter.add(rhymeWord);

											// Cache the results in case they click back later
											mActivityHistory.lastElement().setRhymeWords(rhymeWords);
										}

									} catch (JSONException e) {
										Log.e(TAG, "JSONException", e);
										showErrorDialog("Unknown Response", "Didn't understand the response from the B-Rhymes server. Check your Internet connection.");
									}

								}
							}
						}
					};
					mTask.execute(new String[] {url});		
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.rhyme_menu, menu);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search: {
			UIUtils.goSearch(this);
			break;
		}

		case R.id.menu_random_rhyme: {
			onRandomRhyme(null);
			break;
		}

		case R.id.menu_open_with: {
			onOpenWith(null);
			break;
		}
		default:
			break;
		}

		// The switch only dispatches; the returned value always comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	public void onRandomRhyme(View v) {
		UIUtils.goRandomRhyme(this);
	}

	public void onOpenWith(View v) {		
		// The index picked in the dialog selects the switch case below, so the order of these
		// labels must match cases 0 to 2.
		final String[] items = {
				"Open in Dictionary.com", 
				"Open in Thesaurus.com", 
				"Copy to Clipboard"
		};

		new AlertDialog.Builder(this)
		.setTitle(
				getResources().getString(R.string.open_word_with, 
						mActivityHistory.lastElement().getWord()
				)
		)
		.setItems(items, new DialogInterface.OnClickListener() {						
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Read at click time, so it uses whatever word is on top of the stack when the
				// choice is made.
				String theWord = mActivityHistory.lastElement().getWord();

				switch (item) {						
				case 0: { UIUtils.goDictionary(RhymesActivity.this, theWord); break; }
				case 1: { UIUtils.goThesaurus(RhymesActivity.this, theWord); break; }
				case 2: { UIUtils.copyToClipboard(RhymesActivity.this, theWord); break; }
				default: break;
				}

			}
		}).show();		
	}

	/**
	 * Set the Action Bar title and manual Text-View title
	 */
	private void setRhymeTitle(Word word) {
		// handle capitalization
		String titleWord = 
				word.getWord().substring(0,1).toUpperCase() + word.getWord().substring(1);		
		// Only the first character is upper-cased, so "cat" becomes "Cat"; an empty word would
		// make substring(0,1) throw.
		setTitle(titleWord);

		TextView titleText = (TextView) findViewById(R.id.title_text);

		titleText.setText(titleWord);
	}

	/**
	 * Rhyme Adapter for rendering the ListView
	 */
	private class RhymesAdapter extends ArrayAdapter<RhymeWord> {
		/**
		 * The same list object handed to ArrayAdapter, so items.get reads exactly what add and
		 * clear maintain.
		 */
		private ArrayList<RhymeWord> items;

		public RhymesAdapter(Context context, int textViewResourceId, ArrayList<RhymeWord> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused and only rebound, so a row inflated once is shown for
			// many positions while scrolling.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.rhyme_list_item, null);
			}
			RhymeWord w = items.get(position);
			if (w != null) {
				RhymeListItemView rhymeView = (RhymeListItemView) v;
				if (rhymeView != null) {
					rhymeView.setWord(w);
				}
			}
			return v;
		}
	}

	/**
	 * Expects a JSON array of entries. Each entry is an array with the word at index 0 and, at
	 * index 2, an array of syllables, each of which is an array of strings; nothing here reads
	 * index 1. For [["cat", "any", [["k","ae","t"]]]] it returns one RhymeWord "cat" whose sylls
	 * is [["k","ae","t"]]. A missing index or a wrong type throws JSONException.
	 */
	private ArrayList<RhymeWord> parseRhymeWords(String jsonString) throws JSONException{
		JSONArray jsonArray = new JSONArray(jsonString);
		RhymeWord rhymeWord;
		JSONArray jsonRhyme;
		JSONArray jsonSylls;
		JSONArray jsonSyll;		
		ArrayList<RhymeWord> rhymeWords = new ArrayList<RhymeWord>();

		for(int iRhyme=0; iRhyme<jsonArray.length(); iRhyme++){
			jsonRhyme = jsonArray.getJSONArray(iRhyme);
			rhymeWord = new RhymeWord(jsonRhyme.getString(0));
			// todo: pass jsonRhyme.getString(1) to parser for rhymeparts
			jsonSylls = jsonRhyme.getJSONArray(2);
			ArrayList<ArrayList<String>> sylls = 
					new ArrayList<ArrayList<String>>();			
			for(int iSyll=0; iSyll<jsonSylls.length(); iSyll++){
				ArrayList<String> phons = new ArrayList<String>();
				jsonSyll = jsonSylls.getJSONArray(iSyll);
				for(int iPhon=0; iPhon<jsonSyll.length(); iPhon++){
					String phon = jsonSyll.getString(iPhon);
					phons.add(phon);
				}
				sylls.add(phons);
			}		
			rhymeWord.setSylls(sylls);
			rhymeWords.add(rhymeWord);
		}
		return rhymeWords;
	}

}
