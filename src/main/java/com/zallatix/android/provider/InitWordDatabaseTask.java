/*
 * Runs the word database's version check, which may recopy it from assets, on a background thread
 * using the first Context argument.
 */
package com.zallatix.android.provider;

import android.content.Context;
import android.os.AsyncTask;

public class InitWordDatabaseTask extends AsyncTask<Context, Void, Void>{

	static final String TAG = "InitWordDatabaseTask";

	@Override
	protected Void doInBackground(Context... params) {
		WordDatabase wordDb = new WordDatabase(params[0]);
		// Closes the helper's database afterwards, even when the check throws.
		wordDb.checkForUpgrade();
		return null;
	} 
}
