/*
 * Stand-in for the ad SDK's AdView (an ad service is not rebuilt here): a plain banner-high View
 * that a layout inflates and that keeps the last AdRequest it was given. It fetches and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private static final int BANNER_HEIGHT_DP = 50;

	private AdRequest mAdRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		mAdRequest = request;
	}

	public AdRequest getAdRequest() {
		return mAdRequest;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
