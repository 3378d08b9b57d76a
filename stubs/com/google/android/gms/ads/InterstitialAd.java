/*
 * Stand-in for Google Mobile Ads' InterstitialAd: the ad service is not rebuilt here. It reaches no
 * network: loadAd makes the ad loaded at once; show opens it and, as a real ad closes later, tells
 * onAdClosed from the main thread to the listener set by then. A shown ad is no longer loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener adListener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		adListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		adListener.onAdOpened();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adListener.onAdClosed();
			}
		});
	}
}
