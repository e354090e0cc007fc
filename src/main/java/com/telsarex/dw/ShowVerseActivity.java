/*
 * Shows one Verse passed in the launching intent (its text, intro, reference and theme) and lets
 * the user star it as a favourite, share it, or open the main, settings, recent and favourites
 * screens. onCreate looks up the views, sets the fonts, fills the data from the intent extras and
 * then attaches the listeners. A global layout listener fades the scroll divider lines in when the
 * content is taller than its scroll view, and out otherwise. Sharing opens ShareDialog. Its share
 * callback calls post, which opens a Facebook session, asks for publish permission if it is
 * missing, posts the message to the user's feed and plays a sound when the response reports status
 * 200.
 */
package com.telsarex.dw;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.telsarex.dailywisdom.R;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.dialogs.OnShareClick;
import com.telsarex.dw.dialogs.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class ShowVerseActivity extends FragmentActivity{
	
	private TextView mTxtvFavourites;
	private TextView mTxtvTheme;
	private TextView mTxtvRecent;
	private TextView mTxtvAuthor;
	private TextView mTxtvSource;
	private TextView mTxtvContent;
	private ImageView mImgvBook;
	private ImageView mImgvStar;
	private ImageView mImgvStarCut;
	private ImageView mImgvShare;
	private ImageView mImgvSettings;
	private ImageView mImgvScrollTopLine;
	private ImageView mImgvScrollBottomLine;
	
	private LinearLayout mLlContent;
	private LinearLayout mLlRecent;
	private LinearLayout mLlFavourites;
	private ScrollView mSvContent;
	
	/**
	 * Stays null when the intent has no INTENT_VERSE extra. The star listeners check for this
	 * before touching the database.
	 */
	private Verse mVerse;
	
	/**
	 * Decoded in setVerseData only when the ACTIVITY_TYPE extra is present.
	 */
	private Bitmap mBmpStarActive;
	private Bitmap mBmpStarInactive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_verse);
		findViews();
		setFonts();
		setVerseData();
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
		mTxtvFavourites.setTypeface(font);
		mTxtvRecent.setTypeface(font);
		mTxtvAuthor.setTypeface(font);
		
		font = Typeface.createFromAsset(getAssets(), "fonts/pn_l.otf");
		mTxtvContent.setTypeface(font);
		
		font = Typeface.createFromAsset(getAssets(), "fonts/pn_r.otf");
		mTxtvTheme.setTypeface(font);
		mTxtvSource.setTypeface(font);
	}
	
	private void findViews(){
		mTxtvFavourites = (TextView)findViewById(R.id.txtvFavourites);
		mTxtvTheme = (TextView)findViewById(R.id.txtvTheme);
		mTxtvRecent = (TextView)findViewById(R.id.txtvRecent);
		mTxtvAuthor = (TextView)findViewById(R.id.txtvAuthor);
		mTxtvSource = (TextView)findViewById(R.id.txtvSource);
		mImgvBook = (ImageView)findViewById(R.id.imgvBook);
		mImgvStar = (ImageView)findViewById(R.id.imgvStar);
		mImgvStarCut = (ImageView)findViewById(R.id.imgvStarCut);
		mImgvShare = (ImageView)findViewById(R.id.imgvShare);
		mImgvSettings = (ImageView)findViewById(R.id.imgvSettings);
		mSvContent = (ScrollView)findViewById(R.id.svContent);
		mTxtvContent = (TextView)findViewById(R.id.txtvContent);
		mLlContent = (LinearLayout)findViewById(R.id.llContent);		
		mImgvScrollTopLine = (ImageView)findViewById(R.id.imgvScrollLineTop);
		mImgvScrollBottomLine = (ImageView)findViewById(R.id.imgvScrollLineBottom);
		mLlRecent = (LinearLayout)findViewById(R.id.llRecent);
		mLlFavourites = (LinearLayout)findViewById(R.id.llFavourites);
	}
	
	private void setListeners(){		
		mSvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// This runs on every layout pass. The visibility checks make each fade run only on
				// a change of state. For example, 900 px of content in a 600 px scroll view shows
				// the lines once, and later passes with the same sizes do nothing.
				if(mSvContent.getHeight()<mLlContent.getHeight()){
					if(mImgvScrollBottomLine.getVisibility()==View.INVISIBLE){
						Animation alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.fade_in);
						// A single Animation instance is started on both lines so they fade
						// together.
						mImgvScrollTopLine.startAnimation(alphaAnimation);
						mImgvScrollBottomLine.startAnimation(alphaAnimation);	
						mImgvScrollBottomLine.setVisibility(View.VISIBLE);
					    mImgvScrollTopLine.setVisibility(View.VISIBLE);
					}				
				}else{
					if(mImgvScrollBottomLine.getVisibility()==View.VISIBLE){
						Animation alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.fade_out);
						mImgvScrollTopLine.startAnimation(alphaAnimation);
						mImgvScrollBottomLine.startAnimation(alphaAnimation);	
						mImgvScrollBottomLine.setVisibility(View.INVISIBLE);
						mImgvScrollTopLine.setVisibility(View.INVISIBLE);
					}					
				}				
			}	
		});
		
		mImgvBook.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
								
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(ShowVerseActivity.this, MainActivity.class);
				startActivity(intent);
			}});
		
		mImgvShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				// A new dialog is created on each tap. Only its onShareClick callback acts, by
				// passing the chosen message to post.
				ShareDialog shareDialog = new ShareDialog();			
				
				shareDialog.setOnShareClickListener(new OnShareClick() {
					
					@Override
					public void onTwitterPost() {
					}
					
					@Override
					public void onShareClick(String message) {
						post(message);
					}
					
					@Override
					public void closeShareDialog() {						
					}
				});
				shareDialog.setVerse(mVerse);
				shareDialog.show(getSupportFragmentManager(), "");
			}
		});
		
		mImgvSettings.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {							
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(ShowVerseActivity.this, SettingsActivity.class);
				startActivity(intent);
			}});
		
		mLlRecent.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {							
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(ShowVerseActivity.this, RecentActivity.class);
				startActivity(intent);
			}});
		
		mLlFavourites.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {							
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(ShowVerseActivity.this, FavouritesActivity.class);
				startActivity(intent);
			}});
	}
	
	private void setVerseData(){
		// The launching intent must carry extras: getExtras returns null when there are none, and
		// this method calls containsKey on the result.
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey(Constant.INTENT_VERSE)){
			mVerse = (Verse)bundle.get(Constant.INTENT_VERSE);
			mTxtvContent.setText(mVerse.getVerse());
			mTxtvAuthor.setText(mVerse.getIntro());
			mTxtvSource.setText(mVerse.getReference());
			mTxtvTheme.setText(mVerse.getTheme());
		}
		
		if(bundle.containsKey(Constant.ACTIVITY_TYPE)){
			String activityName = bundle.getString(Constant.ACTIVITY_TYPE);
			// INTENT_RECENT colours the recent tab purple and the favourites tab teal. Any other
			// value swaps the two colours. The star setup is the same in both branches.
			if(activityName.equals(Constant.INTENT_RECENT)){				
				
				mLlRecent.setBackgroundColor(getResources().getColor(R.color.purple));
				mLlFavourites.setBackgroundColor(getResources().getColor(R.color.teal));
				mImgvStar.setVisibility(View.VISIBLE);
				mImgvStarCut.setVisibility(View.INVISIBLE);
				mBmpStarActive = BitmapFactory.decodeResource(getResources(), R.drawable.star_favourite_active); 
				mBmpStarInactive = BitmapFactory.decodeResource(getResources(), R.drawable.star_favourite);
				mImgvStar.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						if(mVerse!=null){
							DWDBHelper dbHelper = DWDBHelper.getInstance(getApplicationContext());
							// The favourite state is read from the database on each tap, and the
							// icon and the stored row are switched together. A tap on a
							// non-favourite adds it and shows the active star; the next tap
							// removes it.
							boolean isFavouriteVerse = dbHelper.isFavouriteVerse(mVerse);
							if(!isFavouriteVerse){
								mImgvStar.setImageBitmap(mBmpStarActive);
								dbHelper.addFavouriteVerse(mVerse);
							}
							else{
								mImgvStar.setImageBitmap(mBmpStarInactive);
								dbHelper.removeFavouriteVerse(mVerse);
							}
						}
							
								
					}
					
				});
				// The star's first image follows the current database state for this verse.
				boolean isFavourite = DWDBHelper.getInstance(getApplicationContext()).isFavouriteVerse(mVerse);
				if(isFavourite){
					mImgvStar.setImageBitmap(mBmpStarActive);
				}
				else{
					mImgvStar.setImageBitmap(mBmpStarInactive);
				}
			}
			else{
				mLlRecent.setBackgroundColor(getResources().getColor(R.color.teal));
				mLlFavourites.setBackgroundColor(getResources().getColor(R.color.purple));
				mImgvStar.setVisibility(View.VISIBLE);
				mImgvStarCut.setVisibility(View.INVISIBLE);
				mBmpStarActive = BitmapFactory.decodeResource(getResources(), R.drawable.star_favourite_active); 
				mBmpStarInactive = BitmapFactory.decodeResource(getResources(), R.drawable.star_favourite);
				mImgvStar.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						if(mVerse!=null){
							DWDBHelper dbHelper = DWDBHelper.getInstance(getApplicationContext());
							boolean isFavouriteVerse = dbHelper.isFavouriteVerse(mVerse);
							if(!isFavouriteVerse){
								mImgvStar.setImageBitmap(mBmpStarActive);
								dbHelper.addFavouriteVerse(mVerse);
							}
							else{
								mImgvStar.setImageBitmap(mBmpStarInactive);
								dbHelper.removeFavouriteVerse(mVerse);
							}
						}															
					}					
				});
				boolean isFavourite = DWDBHelper.getInstance(getApplicationContext()).isFavouriteVerse(mVerse);
				if(isFavourite){
					mImgvStar.setImageBitmap(mBmpStarActive);
				}
				else{
					mImgvStar.setImageBitmap(mBmpStarInactive);
				}
			}
		}		
	}	
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set to true when a publish permission request is sent.
	 */
	private boolean pendingPublishReauthorization = false;
	
	/**
	 * The one permission that must be granted before posting.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Returns true when every element of subset appears in superset. An empty subset gives true.
	 * For example, ["publish_actions"] checked against ["public_profile"] gives false.
	 */
	private boolean isSubsetOf(List<String> subset, List<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	private void post(final String message) {
	    // Passing true allows the login UI to appear. The callback can run more than once as the
	    // session state changes, and it posts only while the session is open.
	    Session.openActiveSession(this, true, new Session.StatusCallback() {

	    // callback when session changes state
		@Override
	    public void call(Session session, SessionState state, Exception exception) {
	        if (session.isOpened()) {

	            // check for publish_actions permissions
	            List<String> permissions = session.getPermissions();
	            // When the permission is missing, the method asks for it and returns without
	            // posting. The message is posted only from a later callback call in which the
	            // permission is present.
	            if (!isSubsetOf(PERMISSIONS, permissions)) {
	                pendingPublishReauthorization = true;
	                Session.NewPermissionsRequest newPermissionsRequest = new Session
	                        .NewPermissionsRequest(ShowVerseActivity.this, PERMISSIONS);
	                session.requestNewPublishPermissions(newPermissionsRequest);
	                return;
	            }

	            Bundle postParams = new Bundle();
	            // "message" is the feed field that carries the post text.
	            postParams.putString("message", message);	            

	            Request.Callback callback= new Request.Callback() {
	                public void onCompleted(Response response) {
	                	// Success is found by searching the response's toString text for
	                	// "responseCode: 200". Any other status, or a different text format, posts
	                	// without a sound.
	                	String responseInfo = response.toString();
	                	if(responseInfo.contains("responseCode: 200"))
	                	{
	                		MediaPlayer mPlayer = new MediaPlayer();
    						try {
    							// openFd with offset and length reads the sound straight from the
    							// packaged assets. It throws for an asset stored compressed, and
    							// the catch then releases the player and leaves the post without
    							// sound.
    							AssetFileDescriptor descriptor = DWApplication.getAppContext().getAssets().openFd("sound.mp3");
    							mPlayer.setDataSource(descriptor.getFileDescriptor(),
    									descriptor.getStartOffset(), descriptor.getLength());
    							descriptor.close();
    							mPlayer.prepare();
    								
    							// Released once the sound has played, or at once on a failure.
    							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    								@Override
    								public void onCompletion(MediaPlayer player) {
    									player.release();
    								}
    							});
    							mPlayer.start();
    						} catch (Exception e) {
    							mPlayer.release();
    							
    						}
	                	}	                	
	                }
	            };

	            // A POST to "me/feed" publishes on the signed-in user's own feed.
	            Request request = new Request(session, "me/feed", postParams, 
	                                  HttpMethod.POST, callback);

	            // RequestAsyncTask sends the request in the background rather than on the calling
	            // thread.
	            RequestAsyncTask task = new RequestAsyncTask(request);
	            task.execute();
	        }

	    }
	});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Every result goes to the session, so a cancelled login or permission request ends its
	    // pending authorization. The sound plays only for an OK result that the session handled.
	    boolean handled = Session.getActiveSession() != null
	            && Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	    // An OK result plays the same asset sound as a successful post, through the same steps
	    // that release the player.
	    if (resultCode == RESULT_OK && handled) {
	        MediaPlayer mPlayer = new MediaPlayer();
			try {
				AssetFileDescriptor descriptor = DWApplication.getAppContext().getAssets().openFd("sound.mp3");
				mPlayer.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				mPlayer.prepare();
					
				// Released once the sound has played, or at once on a failure.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mPlayer.start();
			} catch (Exception e) {
				mPlayer.release();
				
			}
	    }
	    // The superclass gets every result after the session has seen it.
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
