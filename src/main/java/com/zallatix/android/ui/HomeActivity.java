/*
 * Hosts the start screen: a list of recently looked-up words from the application's history, with
 * title and menu actions for search, random rhyme, about and clearing the history. The history is
 * read from the application object and copied into the adapter in reverse, so the newest entry
 * sits at the top under a header row. refreshHistory rebuilds the list in onCreate, on every
 * onStart and after a clear. Tapping a row opens RhymesActivity with a provider URI built from the
 * word's id, and a long press offers dictionary, thesaurus and copy actions on the row's text.
 * onStart also loads an ad and runs the database upgrade check behind a progress dialog.
 */
package com.zallatix.android.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallatix.android.AdRequestFactory;
import com.zallatix.android.ZallaTixApplication;
import com.zallatix.android.R;
import com.zallatix.android.Word;
import com.zallatix.android.provider.WordDatabase;
import com.zallatix.android.provider.WordProvider;
import com.zallatix.android.util.UIUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Home Activity.
 *  
 * This activity represents the master list of words.
 * 
 */
public class HomeActivity extends ListActivity {

	private static final String TAG = "HomeActivity";
	
	/**
	 * Holds the history newest-first; its positions are offset by one from ListView positions
	 * because of the header row.
	 */
	WordAdapter mAdapter;
	/**
	 * Kept as a field so onPause can dismiss it if the activity leaves while it is shown.
	 */
	private ProgressDialog mProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		connectActionButtons();
		
		// The large find-rhyme button goes to the same search screen as the title search button
		// and the search menu item.
		Button findRhymeButton = (Button) findViewById(R.id.btn_find_rhyme);
        findRhymeButton.setOnClickListener(new OnClickListener() {//OnClickListener
           @Override
            public void onClick(View v) {
               UIUtils.goSearch(HomeActivity.this);
            }
        });//setOnClickListener
        
        // The adapter starts empty and is filled by refreshHistory; it must exist before that
        // call, which clears it first.
        mAdapter = new WordAdapter(this, R.layout.word_list_item, new ArrayList<Word>());
        refreshHistory();

        // Build and display the header...
        TextView header = (TextView) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header, null);
        header.setText(R.string.recent_rhymes);
        
        // ...and add it on the resulting list.
        getListView().addHeaderView(header);
        
        // Registering the list lets long presses build the context menu from the pressed row.
        registerForContextMenu(this.getListView());
        
        // Binding resources Array to ListAdapter
        this.setListAdapter(mAdapter);    
	}

	private void connectActionButtons() {
		final ImageButton aboutButton = (ImageButton) findViewById(R.id.title_btn_about);
        aboutButton.setOnClickListener(new OnClickListener() {
        	@Override 
            public void onClick(View v) {
         		HomeActivity.this.onAboutClick(v);
         	}
        });
        
        final ImageButton randomButton = (ImageButton) findViewById(R.id.title_btn_random);
        randomButton.setOnClickListener(new OnClickListener() {
         	@Override 
            public void onClick(View v) {
         		HomeActivity.this.onRandomRhyme(v);
         	}
        });
        
        final ImageButton searchButton = (ImageButton) findViewById(R.id.title_btn_search);
        searchButton.setOnClickListener(new OnClickListener() {
           @Override 
            public void onClick(View v) {
        	   HomeActivity.this.onSearchClick(v);
           }
        });
	}
	
	public void onSearchClick(View v) {
		UIUtils.goSearch(HomeActivity.this);
	} 
	
	public void onRandomRhyme(View v) {
		UIUtils.goRandomRhyme(this);
	}
	
	public void onClearHistory() {
		
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.clear_history_title)
		.setMessage(R.string.clear_history_message)
		.setCancelable(true)
		.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				doClearHistory();
			}
		})
		.setNegativeButton("Cancel", null)
		.show();
		
		
	}
	
	/**
	 * Clears the shared history and then rebuilds the adapter, so the list empties at once instead
	 * of on the next onStart.
	 */
	public void doClearHistory() {
		ZallaTixApplication app = (ZallaTixApplication) this.getApplication();
	    app.getHistory().clear();
	    refreshHistory();
	}
	
	public void onAboutClick(View v) {
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	/**
	 * This method is called when a specific word is tapped by the user into the history.
	 */
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) { 
	    super.onListItemClick(l, v, position, id);
	    
	    // Position 0 is the header, which has no Word behind it. With history [a, b, c] the
	    // adapter holds [c, b, a], so tapping position 1 gives index 0 and opens c.
	    if (position != 0) {
	    	// when you consided we use 0 for header, we need to decrement the position, since we start to
	    	// sum up after 0. If you do check the Adapter, we start to walk from the end, since we have a stack
	    	
		    int i = position - 1;
		    Word w = mAdapter.getItem(i);
		    
		    Log.i(TAG, "clicked history index: " + i + ". word is: " + w.getWord());
		    // The id is appended as a path segment to the provider's content URI, and that URI,
		    // not the Word object, is what RhymesActivity receives.
		    Uri wordUri = WordProvider.CONTENT_URI.buildUpon().appendPath(String.valueOf(w.getId())).build();
		    
		    Intent open = new Intent(HomeActivity.this, RhymesActivity.class);
		    open.setData(wordUri);
		    startActivity(open);
	    }
	}
	
	/**
	 * This method is called to refresh the word history.
	 */
	private void refreshHistory() {
		
		Log.d(TAG, "Refreshing history");
		
		ZallaTixApplication app = (ZallaTixApplication) this.getApplication();
	    // Clearing first keeps repeated calls from duplicating entries, since this runs on every
	    // onStart as well as in onCreate.
	    mAdapter.clear();
	    
	    ArrayList<Word> l = app.getHistory().getHistory();
	    for(int i = (l.size()-1); i >= 0; i--) {
	    	// we add from the end of the list
	    	mAdapter.add(l.get(i));
	    }
	}
	
	@Override
    protected void onStart() {
		super.onStart();
        refreshHistory();

	    // Load the ad
		AdRequest dfpRequest = AdRequestFactory.getAdRequest(this);
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(dfpRequest);
	    
	    Log.i(TAG, "checkForUpgrade");
		// The dialog is shown and dismissed within this same method, around the WordDatabase
		// upgrade check.
		mProgressDialog = ProgressDialog.show(HomeActivity.this, null, "Updating Database...", true);
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) { 
            
        }
		
        WordDatabase dbHelper = new WordDatabase(this);
        dbHelper.checkForUpgrade();
        mProgressDialog.dismiss();
    }
	
	
	/* Context Menu */
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Position 0 is the header, which has no word, so it gets no menu.
		if (info.position == 0) return;
	    
		// The word is read back from the pressed row's text view, so the menu title matches what
		// is on screen.
		TextView wordTextView = (TextView) info.targetView.findViewById(R.id.word_text);
		CharSequence word = wordTextView.getText();
		
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.open_with_menu, menu);
	    
	    menu.setHeaderTitle("'" + word + "'");
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        TextView wordTextView = (TextView) info.targetView.findViewById(R.id.word_text);
        String word = wordTextView.getText().toString();
        
        boolean handled;
        // Unknown items go to the superclass so any other menu items still get default handling.
        switch (item.getItemId()) {
        case R.id.dictionary: 
        	UIUtils.goDictionary(this, word);
            handled = true;
            break;
        case R.id.thesaurus:
            UIUtils.goThesaurus(this, word);
            handled = true;
            break;
        case R.id.copy:
            UIUtils.copyToClipboard(this, word);
            handled = true;
            break;
        default:
             handled = super.onContextItemSelected(item);
             break;
        }

        return handled;
    }
	
	/* Options Menu */
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_search:
        	onSearchClick(null);
            break;
        case R.id.menu_about:
        	onAboutClick(null);
            break;
        case R.id.menu_random_rhyme:
        	onRandomRhyme(null);
            break;
        case R.id.menu_clear_history:
        	onClearHistory();
            break;
        }

        // Each matched case acts first, and the value returned is always the superclass result,
        // whichever item was chosen.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onPause() {
        // Null until onStart first shows the dialog, hence the check.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        
        super.onPause();
    }
	
}
