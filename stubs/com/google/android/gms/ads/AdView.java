/*
 * Stand-in for Google Mobile Ads' banner AdView: the ad service is not rebuilt here. It reaches no
 * network; loadAd shows a plain placeholder banner where an ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
