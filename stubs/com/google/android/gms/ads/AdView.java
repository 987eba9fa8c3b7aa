// Stand-in for the Google Mobile Ads banner view: the ad service is not rebuilt here.
// The view sits in the layout and loadAd shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This shows nothing, while the real view fetches and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
