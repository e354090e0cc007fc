/*
 * Shows the notification settings screen: two wrapping wheels for hour (0–23) and minute (0–59), a
 * checkbox that turns notifications on or off, and links to the main and about screens. onCreate
 * looks up the views first, because initViews, setFonts and setListeners all use the fields that
 * findViews fills. initViews loads the stored values before setListeners attaches the listeners,
 * so the first values shown are not counted as user changes. The wheel and checkbox listeners only
 * record new values and set flags. onPause saves the changed values to ApplicationPreferences and,
 * if anything changed, calls turnNotifications to cancel and reschedule through ScheduleClient.
 */
package com.telsarex.dw;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.notifications.NotifyService;
import com.telsarex.dw.notifications.ScheduleClient;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;
import com.telsarex.dw.widget.OnWheelChangedListener;
import com.telsarex.dw.widget.OnWheelClickedListener;
import com.telsarex.dw.widget.WheelView;
import com.telsarex.dw.widget.adapters.NumericWheelAdapter;

public class SettingsActivity extends Activity{

	private TextView mTxtvSettings;
	private TextView mTxtvAbout;
	private TextView mTxtvNotificationTime;
	private TextView mTxtvNotifications;
	private ImageView mImgvBook;
	private LinearLayout mLlAbout;
	private WheelView mWvTimeMinute;
	private WheelView mWvTimeHour;
	private CheckBox mCbNotifications;
	/**
	 * Last wheel indexes seen by the change listeners. They are never loaded from preferences, so
	 * onPause writes each one only when its matching changed flag is set.
	 */
	private int mHour;
	private int mMinute;
	private boolean mIsHourChanged;
	private boolean mIsMinuteChanged;	
	/**
	 * Set by any checkbox toggle, even one that returns to the starting state. Nothing in this
	 * class sets it back to false, so every later onPause of this instance calls
	 * turnNotifications.
	 */
	private boolean mIsNotificationsTurned;
	
	private ScheduleClient mScheduleClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		findViews();
		initViews();
		setFonts();
		setListeners();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void setFonts(){
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/pn_b.otf");
		
		mTxtvSettings.setTypeface(font);
		mTxtvAbout.setTypeface(font);
				
		font = Typeface.createFromAsset(getAssets(), "fonts/pn_l.otf");
		
		mTxtvNotifications.setTypeface(font);
		mTxtvNotificationTime.setTypeface(font);
	}
	
	private void findViews(){
		mTxtvSettings = (TextView)findViewById(R.id.txtvSettings);
		mTxtvAbout = (TextView)findViewById(R.id.txtvAbout);
		mTxtvNotificationTime = (TextView)findViewById(R.id.txtvNotificationTime);
		mTxtvNotifications = (TextView)findViewById(R.id.txtvNotification);
		mImgvBook = (ImageView)findViewById(R.id.imgvBook);
		mLlAbout = (LinearLayout)findViewById(R.id.llAbout);
		mWvTimeMinute = (WheelView)findViewById(R.id.wvTimeMinute);
		mWvTimeHour = (WheelView)findViewById(R.id.wvTimeHour);
		mCbNotifications = (CheckBox)findViewById(R.id.cbNotifications);		
	}
	
	private void initViews(){
		// Each adapter starts at 0, so an item's index equals its value. For example, index 7
		// shows 7. This is why setCurrentItem(h) can take the stored hour directly and the
		// listeners can store newValue as the hour or minute.
		mWvTimeHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		mWvTimeMinute.setViewAdapter(new NumericWheelAdapter(this, 0, 59));
		
		mScheduleClient = new ScheduleClient(getApplicationContext());
		
		ApplicationPreferences appPrefs = ApplicationPreferences.getInstance();
		String hour = appPrefs.get(ApplicationPreference.NOTIFICATION_HOUR);
		String min = appPrefs.get(ApplicationPreference.NOTIFICATION_MINUTE);
		String turnNotifications = appPrefs.get(ApplicationPreference.TURN_NOTIFICATIONS);
		
		// The stored hour and minute must be numeric strings, or parseInt throws.
		// Boolean.parseBoolean returns false for null or any text other than "true" (in any case),
		// so a missing setting shows notifications as off.
		int h = Integer.parseInt(hour);
		int m = Integer.parseInt(min);
		boolean isChecked = Boolean.parseBoolean(turnNotifications);
		
		// No checked-change listener exists yet at this point, so the background switch image is
		// chosen here by hand. Setting the checked state this early also leaves
		// mIsNotificationsTurned false.
		mCbNotifications.setChecked(isChecked);		
		if(isChecked){
			mCbNotifications.setButtonDrawable(null);
			mCbNotifications.setBackgroundResource(R.drawable.settings_switch_checked);
		}else{
			mCbNotifications.setButtonDrawable(null);
			mCbNotifications.setBackgroundResource(R.drawable.settings_switch_unchecked);
		}
				
		// With cyclic wheels, scrolling past 23 comes back to 0, and past 59 comes back to 0.
		mWvTimeMinute.setCyclic(true);
		mWvTimeHour.setCyclic(true);
		
		mWvTimeHour.setCurrentItem(h);
		mWvTimeMinute.setCurrentItem(m);
				
		// Both flags start false, so onPause writes back only the values the user scrolled to.
		mIsHourChanged = false;
		mIsMinuteChanged = false;
	}
	
	private void setListeners(){
		
		
		mCbNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					buttonView.setButtonDrawable(null);
					mCbNotifications.setBackgroundResource(R.drawable.settings_switch_checked);
				}else{
					mCbNotifications.setBackgroundResource(R.drawable.settings_switch_unchecked);
				}
				
				
				// Marks the toggle so that onPause reschedules after the checkbox state has been
				// saved.
				mIsNotificationsTurned=true;
				
			}}
		);
		
		mImgvBook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
								
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
				startActivity(intent);
			}});
		
		mLlAbout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
				startActivity(intent);					
			}});
		
		OnWheelChangedListener listenerHour = new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {				
				// newValue is the item index, which equals the hour because the adapter starts at
				// 0.
				mIsHourChanged = true;
				mHour=newValue;
			}};

			mWvTimeHour.addChangingListener(listenerHour);
		
			OnWheelChangedListener listenerMinute = new OnWheelChangedListener(){

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {					
					mIsMinuteChanged = true;	
					mMinute=newValue;
				}};

			mWvTimeMinute.addChangingListener(listenerMinute);
			
			
			OnWheelClickedListener clickListener = new OnWheelClickedListener() {
	            public void onItemClicked(WheelView wheel, int itemIndex) {
	            	wheel.setCurrentItem(itemIndex, true);
	            }
	        };
	        mWvTimeHour.addClickingListener(clickListener);
	        mWvTimeMinute.addClickingListener(clickListener);
	}
	
	/**
	 * Builds a PendingIntent for NotifyService with request code 0 and no flags, so cancel removes
	 * an alarm registered with an equal intent. The alarm is always cancelled and the service
	 * unbound and stopped first. When the box is checked, the service is started and bound again.
	 * onPause stores the new preferences before calling this.
	 */
	public void turnNotifications(){
		Intent intent = new Intent(getApplicationContext(), NotifyService.class);
		intent.putExtra("com.telsarex.lcw.service.INTENT_NOTIFY", true);
		PendingIntent pendingIntent =
		        PendingIntent.getService(getApplicationContext(), 0,
		                intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if(mCbNotifications.isChecked()){
			alarmManager.cancel(pendingIntent);
			mScheduleClient.unbindService();
			mScheduleClient.stopService();
			mScheduleClient.startService();
			mScheduleClient.doBindService();
		}else{
			alarmManager.cancel(pendingIntent);
			mScheduleClient.unbindService();
			mScheduleClient.stopService();			
		}
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ApplicationPreferences appPrefs = ApplicationPreferences.getInstance();
		
		if(mIsMinuteChanged){
			appPrefs.setString(ApplicationPreference.NOTIFICATION_MINUTE,mMinute+"");
		}
		
		if(mIsHourChanged){
			appPrefs.setString(ApplicationPreference.NOTIFICATION_HOUR,mHour+"");
		}		
		// The checkbox state is saved on every pause as "true" or "false", which matches the
		// parseBoolean read in initViews.
		appPrefs.setString(ApplicationPreference.TURN_NOTIFICATIONS,mCbNotifications.isChecked()+"");
		
		// This runs after the preferences are written, so any rescheduling sees the new time and
		// switch state.
		if(mIsMinuteChanged || mIsHourChanged || mIsNotificationsTurned)
			turnNotifications();
	}
}
