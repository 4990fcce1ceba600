/*
 * Stand-in for the Google Mobile Ads banner view (an ad service is not rebuilt here). It is a plain
 * view the layout can hold; loadAd shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here, unlike the real AdView, which fetches and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
