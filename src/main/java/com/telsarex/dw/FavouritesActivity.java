/*
 * Lists the verses DWDBHelper returns as favourites, reversed, in a ListView through VerseAdapter,
 * and opens ShowVerseActivity with the tapped verse. The list is built in onCreate and rebuilt in
 * every onResume, so favourites changed on another screen show on return; the first display loads
 * it twice. Header views lead to MainActivity, SettingsActivity and RecentActivity.
 */
package com.telsarex.dw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.adapters.VerseAdapter;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.randomize.RandomData;

import java.util.ArrayList;
import java.util.Collections;

public class FavouritesActivity extends Activity {
	private TextView mTxtvFavourites;
	private TextView mTxtvRecent;
	private ImageView mImgvBook;
	private ImageView mImgvSettings;
	private LinearLayout mLlRecent;
	private LinearLayout mLlFavourites;
	private ListView mLvFavourites;
	
	/**
	 * The same list object the adapter shows; the item click indexes into it.
	 */
	private ArrayList<Verse> mVerses;
	private VerseAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourites);
		// The returned value is not used; the call runs only for its effect on RandomData.
		RandomData.getVerseForDay();
		
		// findViews must come first, because the next three steps use the fields it fills.
		findViews();
		setListeners();
		initViews();
		setFonts();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void findViews() {
		mTxtvFavourites = (TextView) findViewById(R.id.txtvFavourites);
		mTxtvRecent = (TextView) findViewById(R.id.txtvRecent);
		mImgvBook = (ImageView) findViewById(R.id.imgvBook);
		mImgvSettings = (ImageView) findViewById(R.id.imgvSettings);
		mLlRecent = (LinearLayout) findViewById(R.id.llRecent);
		mLlFavourites = (LinearLayout) findViewById(R.id.llFavourites);
		mLvFavourites = (ListView) findViewById(R.id.lvFavourites);
	}
	
	private void setFonts() {
		Typeface favourites =  Typeface.createFromAsset(getAssets(), "fonts/pn_b.otf");
		mTxtvFavourites.setTypeface(favourites);
		mTxtvRecent.setTypeface(favourites);
	}
	
	private void initViews() {
		mVerses = DWDBHelper.getInstance(getApplicationContext()).getFavouritesVerse(); 
		// Reverses in place, so the order shown is the opposite of the order the database call
		// returns.
		Collections.reverse(mVerses);
		
		// A new adapter is made each time, so the item click and the list always see the same
		// freshly loaded mVerses.
		mAdapter = new VerseAdapter(getApplicationContext(), mVerses);
		mLvFavourites.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database each time the screen returns, which picks up favourites added
		// or removed elsewhere, for example from the widget star.
		initViews();
	}
	
	private void setListeners() {
		mImgvBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(FavouritesActivity.this, MainActivity.class);
				startActivity(intent);
				
			}
		});
		
		mImgvSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(FavouritesActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		mLlRecent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(FavouritesActivity.this, RecentActivity.class);
				startActivity(intent);
			}
		});
		
		mLvFavourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				Intent intent = new Intent(FavouritesActivity.this, ShowVerseActivity.class);
				// Marks the screen that opened ShowVerseActivity with the literal Favourites.
				intent.putExtra(Constant.ACTIVITY_TYPE, "Favourites");
				// Relies on mVerses holding the same list, in the same order, as the adapter.
				intent.putExtra(Constant.INTENT_VERSE, mVerses.get(position));
				startActivity(intent);
				
			}
		});
		
	}
	

	
}
