// Stand-in for the ad service's banner view: an empty view that layouts can hold; it fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// No ad service here: nothing is fetched or shown.
	public void loadAd(AdRequest request) {
	}
}
