package com.talbemex.timer;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * WhizTimer is used to start ,pause ,reset ,stop the timer.
 * 
 * 
 */
public class WhizTimer
{
	Activity				activity;
	TextView				displayView;
	Timer					t;
	long					upTime	= 0;

	/**
	 * <b> WhizTimer() binds the timer to the activity and the TextView that shows it.</b>
	 * 
	 * @param activity
	 *            activity whose UI thread updates the TextView.
	 * @param view
	 *            the TextView that displays the time.
	 * @throws ClassCastException
	 *             if the view is not a TextView.
	 * 
	 */
	public WhizTimer(Activity activity, View view) throws ClassCastException
	{
		this.activity = activity;
		this.displayView = (TextView) view;
	}

	/**
	 * <b> startTimer() to start the timer.</b>
	 * 
	 */
	public void startTimer()
	{
		upTime = 0;
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				upTime++;
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						displayTimer(upTime);
					}
				});
			}
		}, 1, 1000);
	}

	/**
	 * <b> stopTimer() to stop the timer.</b>
	 * 
	 */
	public void stopTimer()
	{
		t.cancel();

		upTime = 0;
		displayTimer(upTime);
	}

	/**
	 * <b> reset() to reset the timer.</b>
	 * 
	 */
	public void reset()
	{
		upTime = 0;
		displayTimer(upTime);
	}

	/**
	 * <b> pauseTimer() to pause the timer.</b>
	 * 
	 */
	public void pauseTimer()
	{
		t.cancel();
		displayTimer(upTime);
	}

	/**
	 * <b> restartTimer() to continue the timer.this is called after pausing the timer.</b>
	 * 
	 */
	public void restartTimer()
	{
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				upTime++;
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						displayTimer(upTime);

					}
				});
			}
		}, 1, 1000);
	}

	/**
	 * <b> displayTimer() to display the timer.</b>
	 * 
	 */
	private void displayTimer(long upTime)
	{
		Log.i("WhizTimer", " " + upTime);
		long hr = upTime / 3600;
		long r = upTime % 3600;
		long min = r / 60;
		long sec = r % 60;
		if (hr < 10 && min < 10 && sec < 10)
		{
			displayView.setText("0" + hr + ":" + "0" + min + ":" + "0" + sec);
		} else if (hr < 10 && min < 10)
		{
			displayView.setText("0" + hr + ":" + "0" + min + ":" + sec);
		} else if (hr < 10 && sec < 10)
		{
			displayView.setText("0" + hr + ":" + min + ":" + "0" + sec);
		} else if (min < 10 && sec < 10)
		{
			displayView.setText(hr + ":" + "0" + min + ":" + "0" + sec);
		} else if (hr < 10)
		{
			displayView.setText("0" + hr + ":" + min + ":" + sec);
		} else if (min < 10)
		{
			displayView.setText(hr + ":" + "0" + min + ":" + sec);
		} else if (sec < 10)
		{
			displayView.setText(hr + ":" + min + ":" + "0" + sec);
		} else
		{
			displayView.setText(hr + ":" + min + ":" + sec);
		}
	}
}
