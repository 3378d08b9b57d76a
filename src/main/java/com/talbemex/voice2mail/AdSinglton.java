/*
 * Keeps one interstitial ad for the process and lets any activity load it or show it, at once or
 * after a delay. getInstance builds the single instance on first use, which reads the ad unit id
 * and starts a background handler thread. Each load or show call returns early if
 * Utility.GOOGLE_ADS_SUPPORTED is false. Otherwise it stores its activity in a shared field. Shows
 * run on that activity's UI thread, and only if the ad has loaded; displayInterstitial and
 * showAdLoadNext then post LOAD_AD so the next ad is loaded.
 */
package com.talbemex.voice2mail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton is to set the single ad object for all the static activity so that it can be show any background.
 * 
 * 
 */
public class AdSinglton
{
	/**
	 * Message code the show paths post to mHandler to request the next ad.
	 */
	private static final int		LOAD_AD	= 101;
	/**
	 * activity holds the last activity passed to a load or show call; MyHandler reads it later, so
	 * a newer call changes where the reload happens.
	 */
	private Activity				activity, activitySettings, activityLogin;
	private MyHandler				mHandler;
	private String					adUnitId, testDevice;
	private MyAdListener			adListener;
	public InterstitialAd			interstitial;
	private static AdSinglton instance = null;

	private static final String TAG = "AdSinglton";
	private boolean					adLoaded;
	public boolean					adDisplay, adLoginShown;
	public boolean adStartupDisplay = true;
	public boolean adSettingsDisplay;
	public boolean adLoginDisplay = true;
	private AdSinglton(Context context)
	{
		HandlerThread ht = new HandlerThread("AdSinglton");
		ht.start();
		// handleMessage runs on this background looper, not the UI thread, so it must post back
		// before touching the ad.
		mHandler = new MyHandler(ht.getLooper());
		adUnitId = context.getString(R.string.adUnitId);
	}

	public static AdSinglton getInstance(Context context)
	{
		// The instance is created on the first call only; later calls return it and ignore their
		// context.
		if (instance == null)
		{
			instance = new AdSinglton(context);
		}
		
		return instance;
	}

	public void loadAd(Activity activity)
	{
		if(!Utility.GOOGLE_ADS_SUPPORTED)return;
		
		if (instance != null)
		{
			this.activity = activity;
			adLoaded = true;
			Log.d(TAG, "loadAd..");
			// Each call replaces any earlier ad with a new one bound to this activity.
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(adUnitId);
			
			adListener = new MyAdListener();
			interstitial.setAdListener(adListener);
			AdRequest.Builder ab = new AdRequest.Builder();
			if (!interstitial.isLoaded())
			{
				interstitial.loadAd(ab.build());
				Log.d(TAG, "AD IS LOADED");
			}
		}
	}
	
		public void showAd(final Activity activity,  long delay)
		{
			Log.d(TAG, "showAd");
			if(!Utility.GOOGLE_ADS_SUPPORTED)return;
			
			this.activity = activity;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// One task a timer: cancelling it lets the timer's thread end.
					timer.cancel();
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// Skips silently if no ad exists, it has not loaded, or the activity
							// is closing; nothing is retried and no reload is queued.
							if (interstitial != null)
							{
								if (interstitial.isLoaded())
								{
									if (!activity.isFinishing())
									{
										interstitial.show();
									}
								}
							}
						}
					});
				}
			}, delay);
		}
		
		public void displayInterstitial(Activity activity)
		{
			Log.d(TAG, "displayInterstitial");
			if(!Utility.GOOGLE_ADS_SUPPORTED)return;
			
			this.activity = activity;
			// Unlike showAd, this shows at once with no isFinishing check.
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (interstitial != null)
					{
						if (interstitial.isLoaded())
						{
							Log.d(TAG, "AdShow()...");
							interstitial.show();
							mHandler.obtainMessage(LOAD_AD).sendToTarget();
						}
					}
				}
			});
		}

		public void showAdLoadNext(final Activity activity,  long delay)
		{
			Log.d(TAG, "showAdLoadNext");
			if(!Utility.GOOGLE_ADS_SUPPORTED)return;
			
			this.activity = activity;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// One task a timer: cancelling it lets the timer's thread end.
					timer.cancel();
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (interstitial != null)
							{
								if (interstitial.isLoaded())
								{
									if (!activity.isFinishing())
									{
										interstitial.show();
										// The reload is queued only after a real show, so a
										// skipped show keeps the current ad for a later call.
										mHandler.obtainMessage(LOAD_AD).sendToTarget();
									}
								}
							}
						}
					});
				}
			}, delay);
		}

	/**
	 * Only logs events, so a failed load is not retried here.
	 */
	class MyAdListener extends AdListener
	{
		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			Log.d(TAG, "AdClosed...");
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			super.onAdFailedToLoad(errorCode);
			Log.d(TAG, "AdFailedToLoad...");
		}

		@Override
		public void onAdLeftApplication()
		{
			super.onAdLeftApplication();
			Log.d(TAG, "AdLeftApplication...");
		}

		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			Log.d(TAG, "AdLoaded...");
		}

		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
			Log.d(TAG, "AdOpened...");
		}
	}

	class MyHandler extends Handler
	{
		public MyHandler(Looper looper)
		{
			super(looper);
		}



		@Override
		public void handleMessage(Message msg)
		{
			// Preload the next interstitial after one has been shown
			if (msg.what == LOAD_AD)
			{
				// Checks the shared activity on the handler thread, then runs loadAd on that
				// activity's UI thread.
				if (!activity.isFinishing())
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							loadAd(activity);
						}
					});
				}
			}
		}
	}
}
