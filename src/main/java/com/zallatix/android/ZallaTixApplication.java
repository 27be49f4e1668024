/*
 * Holds one RhymeHistory for the application, created on the first getHistory call.
 */
package com.zallatix.android;

import android.app.Application;

public class ZallaTixApplication extends Application {

	RhymeHistory mRhymeHistory;
	
	public RhymeHistory getHistory() {
		if(mRhymeHistory == null) {
			mRhymeHistory = new RhymeHistory(this);
		}
		return mRhymeHistory;
	}
}
