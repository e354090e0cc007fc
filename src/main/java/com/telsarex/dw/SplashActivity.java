/*
 * Shows the splash layout, stores the device language in the preferences and creates the database
 * helper, then opens MainActivity after 1.5 seconds or at once when the layout is tapped. A
 * background thread does the timed wait, and the tap listener interrupts that thread. Both paths
 * end in the synchronized startActivity(), where the mIsFinished flag lets only the first caller
 * launch MainActivity.
 */
package com.telsarex.dw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;

import java.util.Locale;

public class SplashActivity extends Activity
{
	private TextView mTxtvLCW;
	private TextView mTxtvCopyrights;
	private Thread mThreadSleep;
	private RelativeLayout mRlSplash;
	/**
	 * Wait in milliseconds before MainActivity opens: 1500 ms is 1.5 seconds.
	 */
	private final int SLEEP_TIME = 1500;
	/**
	 * Read and set only inside the synchronized startActivity(), so a tap and the timer cannot
	 * both launch MainActivity.
	 */
	private boolean mIsFinished;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		
		// The views must be found first, because setFonts and setListeners use the fields that
		// findViews fills.
		findViews();
		setFonts();
		setListeners();
		setLanguage();
		
		// Initialize the database while the splash screen is shown.
		DWDBHelper.getInstance(getApplicationContext());
		
		runThread();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	private void setLanguage()
	{
		// Only the language part of the locale is stored, so a locale such as English (UK) is
		// saved as "en".
		Locale locale = getApplicationContext().getResources().getConfiguration().locale;
		ApplicationPreferences.getInstance().setString(ApplicationPreference.LANGUAGE, locale.getLanguage());
	}
	
	private void setFonts()
	{
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/pn_b.otf");
		mTxtvLCW.setTypeface(tf);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/pn_l.otf");
		mTxtvCopyrights.setTypeface(tf);
	}
	
	private void findViews()
	{
		mRlSplash = (RelativeLayout) findViewById(R.id.rlSplash);
		mTxtvLCW = (TextView) findViewById(R.id.txtvLifeChangingWords);
		mTxtvCopyrights = (TextView) findViewById(R.id.txtvCredits);
	}
	
	private void setListeners()
	{
		mRlSplash.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Clicks arrive only after onCreate has returned, so mThreadSleep is already set.
				// The interrupt cuts the thread's sleep short, and its own later call to
				// startActivity then finds the flag set.
				mThreadSleep.interrupt();
				startActivity();
			}
		});
	}
	
	private void runThread()
	{
		mThreadSleep = new Thread() 
		{
			@Override
			public void run() 
			{
				super.run();
				
				try
				{
					// An interrupt from a tap lands in the empty catch, and the thread still goes
					// on to call startActivity.
					Thread.sleep(SLEEP_TIME);
				} 
				catch (Exception e)
				{
				}
				
				startActivity();
			}
		};
		
		mThreadSleep.start();
	}
	
	/**
	 * Shared by the tap listener and the timer thread, one at a time. Whichever runs second sees
	 * mIsFinished and does nothing.
	 */
	private synchronized void startActivity()
	{
		if(!mIsFinished)
		{
			mIsFinished = true;
			startActivity(new Intent(this, MainActivity.class));
		}
	}
}
