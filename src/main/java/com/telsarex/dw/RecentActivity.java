/*
 * Lists the recently viewed verses read from the database and opens a tapped verse in
 * ShowVerseActivity, marked as coming from the recent list. onCreate loads the verse of the day
 * into the shared RandomData state, then runs findViews, setListeners, initViews and setFonts, and
 * only findViews must come before the others. The header buttons start the settings, main and
 * favourites screens.
 */
package com.telsarex.dw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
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

/*
 * This activity shows recent viewed verses
 */
public class RecentActivity extends Activity {
	
	private ImageView mImgvBook;
	private ImageView mImgvSettings;	
	private TextView mTxtvFavourites;
	private TextView mTxtvRecent;
	private LinearLayout mLlFavourites;
	private ListView mLvRecent;
	/**
	 * The same list is handed to the adapter, so a list position indexes straight into it when an
	 * item is tapped.
	 */
	private ArrayList<Verse> mVerses;
	private VerseAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_recent);
		
		// Fills the static RandomData.sVerse before any view is set up; the result itself is not
		// used here.
		RandomData.getVerseForDay();
		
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
	
	/*
	 * Sets corresponding fonts
	 */
	private void setFonts() {   
	    Typeface bFont = Typeface.createFromAsset(getAssets(),"fonts/pn_b.otf");
	    mTxtvFavourites.setTypeface(bFont);
	    mTxtvRecent.setTypeface(bFont);
	}

	/*
	 * Find corresponding layout views which one's will used in code
	 */
	private void findViews() {
		mTxtvFavourites = (TextView) findViewById(R.id.txtvFavourites);
		mTxtvRecent = (TextView) findViewById(R.id.txtvRecent);
		mImgvBook = (ImageView) findViewById(R.id.imgvBook);
		mImgvSettings = (ImageView) findViewById(R.id.imgvSettings);
		mLlFavourites = (LinearLayout) findViewById(R.id.llFavourites);
		mLvRecent = (ListView) findViewById(R.id.lvRecent);
	}
	
	/*
	 * Initializes views
	 */
	private void initViews() {
		// The recent list is read once, when the activity is created, so verses viewed later
		// appear only on a new instance.
		mVerses = DWDBHelper.getInstance(getApplicationContext()).getRecentVerses();	
		mAdapter = new VerseAdapter(getApplicationContext(),mVerses);
		mLvRecent.setAdapter(mAdapter);
	}	
	
	/*
	 * Sets listeners to corresponding views
	 */
	private void setListeners() {
		mImgvSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);
				
				Intent intent=new Intent(RecentActivity.this,SettingsActivity.class);
				startActivity(intent);
			}
		});	

		mImgvBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);

				// Starts a new MainActivity rather than returning to an earlier one.
				Intent intent = new Intent(RecentActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		mLlFavourites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);
				
				Intent intent = new Intent(RecentActivity.this, FavouritesActivity.class);
				startActivity(intent);
			}
		});
		
		// position indexes mVerses, which matches the row tapped only while the adapter shows that
		// list in its own order.
		mLvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	       		
					Intent intent = new Intent(RecentActivity.this, ShowVerseActivity.class);
					intent.putExtra(Constant.ACTIVITY_TYPE, Constant.INTENT_RECENT);
					// The verse is passed as Serializable. The receiving activity is told the verse
					// came from the recent list.
					intent.putExtra(Constant.INTENT_VERSE, mVerses.get(position));
					startActivity(intent);
			     }   	
		});
	}
}
