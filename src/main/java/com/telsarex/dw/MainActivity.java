/*
 * Shows one verse at a time and lets the user step through verses, mark favourites, share to
 * Facebook and open the recent, favourites and settings screens. onCreate logs the signing-key
 * hashes, then runs findViews, setListeners, initViews, setFonts and setNotifications in that
 * order. setListeners, initViews and setFonts all read the view fields that findViews fills. The
 * current verse lives in the static RandomData.sVerse, which the arrow, book, star and share
 * handlers read or replace, while setVerseData copies a verse into the text views and the star.
 * Sharing goes through post, which opens a Facebook session, asks for publish permission if it is
 * missing and posts to the user's feed, playing a sound on success.
 */
package com.telsarex.dw;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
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
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.dialogs.OnShareClick;
import com.telsarex.dw.dialogs.ShareDialog;
import com.telsarex.dw.notifications.ScheduleClient;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;
import com.telsarex.dw.randomize.RandomData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends FragmentActivity {
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Set to true in post whenever publish permission has to be requested before a post can go
	 * out.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * The permissions a session must hold before post publishes; isSubsetOf checks the session's
	 * granted list against these.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	
	private ImageView mImgvShare;
	private ImageView mImgvSettings;
	private ImageView mImgvBook;
	private ImageView mImgvArrowLeft;
	private ImageView mImgvArrowRight;
	private TextView mTxtvFavourites;
	private TextView mTxtvTheme;
	private TextView mTxtvRecent;	
	private TextView mTxtvContent;	
	private TextView mTxtvAuthor;
	private TextView mTxtvSource;
	private ImageView mImgvStarCut;
	private ImageView mImgvStar;
	/**
	 * Both bitmaps are decoded once in initViews; setVerseData and the star handler swap the star
	 * image between them.
	 */
	private Bitmap mBmpStarInactive;
	private Bitmap mBmpStarActive;
	private ScrollView mSvContent;
	private LinearLayout mLlContent;
	/**
	 * The two scroll lines are shown only while the verse content is taller than its scroll view;
	 * the layout listener in setListeners toggles them.
	 */
	private ImageView mImgvScrollTopLine;
	private ImageView mImgvScrollBottomLine;
	private LinearLayout mLlRecent;
	private LinearLayout mLlFavourites;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    // Takes a SHA digest of each signing certificate of the named package and logs it in
	    // Base64; a missing package or digest algorithm is only logged, and onCreate carries on.
	    try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.telsarex.dailywisdom", 
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("debFb", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
        } catch (PackageManager.NameNotFoundException e) {
        	Log.d("debFb",e.toString());
        } catch (NoSuchAlgorithmException e) {
        	Log.d("debFb",e.toString());
        }
	    
	    // findViews must run first, because the steps after it dereference the view fields it
	    // assigns.
	    findViews();
	    setListeners();
	    initViews();
	    setFonts();
	    setNotifications();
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
	    // The bold, light and regular faces are each loaded from assets once and shared by the
	    // views set after them.
	    Typeface bFont = Typeface.createFromAsset(getAssets(),"fonts/pn_b.otf");   
	    mTxtvFavourites.setTypeface(bFont);
	    mTxtvRecent.setTypeface(bFont);
	    mTxtvAuthor.setTypeface(bFont);
	    
	    Typeface lFont = Typeface.createFromAsset(getAssets(),"fonts/pn_l.otf");
	    mTxtvContent.setTypeface(lFont);

	    Typeface rFont = Typeface.createFromAsset(getAssets(),"fonts/pn_r.otf"); 
	    mTxtvTheme.setTypeface(rFont);
	    mTxtvSource.setTypeface(rFont);
	}
	
	/*
	 * Initializes views
	 */
	private void initViews() {	
		// Initialize bitmaps
		mBmpStarActive = BitmapFactory.decodeResource(getResources(), R.drawable.star_favourite_active);
		mBmpStarInactive = BitmapFactory.decodeResource(getResources(), R.drawable.star_favourite);

		// Set verse data
		RandomData.getVerseForDay();
		// getVerseForDay is called only for its effect, and the verse is then read from the static
		// RandomData.sVerse, which the click handlers also treat as the current verse.
		setVerseData(RandomData.sVerse); 		
	}
	
	/*
	 * Finds corresponding layout views which one's will use in code
	 */
	private void findViews() {
		// Any id absent from the layout leaves its field null, so setListeners, initViews or
		// setFonts would then fail on it.
		mTxtvFavourites = (TextView) findViewById(R.id.txtvFavourites);
		mTxtvTheme = (TextView) findViewById(R.id.txtvTheme);
		mTxtvRecent = (TextView) findViewById(R.id.txtvRecent);
		mTxtvAuthor = (TextView) findViewById(R.id.txtvAuthor);
		mTxtvSource = (TextView) findViewById(R.id.txtvSource);
		mImgvArrowLeft = (ImageView) findViewById(R.id.imgvArrowLeft);
		mImgvArrowRight = (ImageView) findViewById(R.id.imgvArrowRight);
		mImgvBook = (ImageView) findViewById(R.id.imgvBook);
		mImgvShare = (ImageView) findViewById(R.id.imgvShare);
		mImgvSettings = (ImageView) findViewById(R.id.imgvSettings);
		mImgvStarCut = (ImageView) findViewById(R.id.imgvStarCut);
		mImgvStar = (ImageView) findViewById(R.id.imgvStar);
		mSvContent = (ScrollView) findViewById(R.id.svContent);
		mTxtvContent = (TextView) findViewById(R.id.txtvContent);
		mLlContent = (LinearLayout) findViewById(R.id.llContent);
		mImgvScrollTopLine = (ImageView) findViewById(R.id.imgvScrollLineTop);
		mImgvScrollBottomLine = (ImageView) findViewById(R.id.imgvScrollLineBottom);
		mLlRecent = (LinearLayout) findViewById(R.id.llRecent);
		mLlFavourites = (LinearLayout) findViewById(R.id.llFavourites);
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Every result goes to the active session, so a cancelled login or permission request
		// ends its pending authorization. The sound plays only for a RESULT_OK that the session
		// handled.
		boolean handled = Session.getActiveSession() != null
				&& Session.getActiveSession().onActivityResult(this, requestCode, responseCode, data);
		if(responseCode==RESULT_OK && handled) {
			MediaPlayer mp = new MediaPlayer();			
			try {
				// The descriptor can be closed right after setDataSource because the player keeps
				// its own reference, and prepare is synchronous, so start can follow at once.
				AssetFileDescriptor afd = DWApplication.getAppContext().getAssets().openFd("sound.mp3");

				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mp.prepare();
				// Released once the sound has played, or at once on a failure.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			} catch (Exception e) {           
				mp.release();
			}			
		}
		
		// Called last so that FragmentActivity still dispatches the result to its fragments.
		super.onActivityResult(requestCode, responseCode, data);
	}

	/*
	 * Starts the notification schedule service on first launch
	 */
	private void setNotifications() {
		ApplicationPreferences appPrefs = ApplicationPreferences.getInstance();
		// parseBoolean gives false for anything except a case-insensitive "true", including a null
		// preference, so the service is then not started.
		boolean setFirstNotifications = Boolean.parseBoolean(appPrefs.get(ApplicationPreference.SET_FIRST_NOTIFICATIONS));

		if (setFirstNotifications) {
			// The flag is cleared before the service starts, so later launches skip this block
			// even if starting or binding fails.
			appPrefs.setString(ApplicationPreference.SET_FIRST_NOTIFICATIONS, "false");

			// Start and bind to the service
			ScheduleClient scheduleClient = new ScheduleClient(getApplicationContext());
			scheduleClient.startService();
			scheduleClient.doBindService();
		}			
	}
	
	/*
	 * Sets listeners to views working with
	 */
	private void setListeners() {
		mSvContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
		            @Override
		            public void onGlobalLayout() {
		            	// Example: a scroll view 400 px high holding content 600 px high needs
		            	// scrolling, so the lines fade in; if the content shrinks to 300 px, they
		            	// fade out.
		            	if (mSvContent.getHeight()<mLlContent.getHeight()) {
		            		// Global layout fires on every layout pass, so the bottom line's
		            		// visibility guards against restarting the fade each time; both lines
		            		// always change together.
		            		if (mImgvScrollBottomLine.getVisibility()==View.INVISIBLE) {
		            			// A single animation instance drives both lines so that they fade
		            			// in step.
		            			Animation inAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		            			mImgvScrollTopLine.startAnimation(inAnim);
		            			mImgvScrollBottomLine.startAnimation(inAnim);
		            			
		            			mImgvScrollBottomLine.setVisibility(View.VISIBLE);
		            			mImgvScrollTopLine.setVisibility(View.VISIBLE);		            			
		            		}
		            	} else {
		            		if (mImgvScrollBottomLine.getVisibility()==View.VISIBLE) {
		            			Animation outAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		            			mImgvScrollTopLine.startAnimation(outAnim);
		            			mImgvScrollBottomLine.startAnimation(outAnim);
		            			
		            			mImgvScrollBottomLine.setVisibility(View.INVISIBLE);
		            			mImgvScrollTopLine.setVisibility(View.INVISIBLE);		            			
		            		}
		            	}

		            } 
		    });
		
		mImgvArrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);				

				// Change verse data
				setVerseData(RandomData.getPreviousVerse());
			}
		});
		
		mImgvArrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);				
				
				// Change verse data
				setVerseData(RandomData.getNextVerse());
			}
		});

		mImgvBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);
				
				// Reloads the verse of the day into RandomData.sVerse, shows it, and stores its ID
				// as the recent-verse preference.
				RandomData.getVerseForDay();							
				setVerseData(RandomData.sVerse); 								
				
				ApplicationPreferences.getInstance().setString(ApplicationPreference.RECENT_VERSE, RandomData.sVerse.getID());
			}
		});	
		
		mImgvSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);
				
				Intent intent=new Intent(MainActivity.this,SettingsActivity.class);
				startActivity(intent);
			}
		});	
		
		mImgvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);	

				final ShareDialog dialog = new ShareDialog();
				dialog.setOnShareClickListener(new OnShareClick() {			
					@Override
					public void onTwitterPost() {
					}
					
					@Override
					public void onShareClick(String message) {
						MainActivity.this.post(message);
					}
					
					@Override
					public void closeShareDialog() {
						
					}			
				});	
				// The dialog gets the verse that is current when it opens, and its share callback
				// hands the message text to post.
				dialog.setVerse(RandomData.sVerse);
				dialog.show(getSupportFragmentManager(), "");
			}
		});	

		mLlRecent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);			
				
				Intent intent = new Intent(MainActivity.this,RecentActivity.class);			

				startActivity(intent);
			}
		});	
		
		mLlFavourites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
				v.startAnimation(animation);						
				
				Intent intent = new Intent(MainActivity.this,FavouritesActivity.class);

				startActivity(intent);
			}
		});	
		
		mImgvStarCut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a verse has been loaded.
				if (RandomData.sVerse!=null) {
					DWDBHelper dbHelper = DWDBHelper.getInstance(getApplicationContext());
					// The database, not the star image, decides the current state, so a tap adds
					// the verse if it is not a favourite and removes it otherwise, then updates
					// the star to match.
					if (!dbHelper.isFavouriteVerse(RandomData.sVerse)) {					
						mImgvStar.setImageBitmap(mBmpStarActive);				
						dbHelper.addFavouriteVerse(RandomData.sVerse);
					} else {					
						mImgvStar.setImageBitmap(mBmpStarInactive);				
						dbHelper.removeFavouriteVerse(RandomData.sVerse);						
					}
				}
			}
		});					
	}
	
	/**
	 * Returns false at the first element of subset missing from superset and true for an empty
	 * subset; for example, ["publish_actions"] against ["public_profile"] gives false.
	 */
	private boolean isSubsetOf(List<String> subset, List<String> superset) {
		for (String s : subset) {
			Log.d("debPerm","all "+s);
			if (!superset.contains(s)) {
				return false;
			}
		}
		return true;
	}	
	
	private void post(final String text) {
		// Passing true allows the login UI to be shown; its result comes back through
		// onActivityResult, which forwards it to the active session.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			
			// callback when session changes state
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				Log.d("debFb",session.isOpened()+" ");
				// Only an opened session can publish; in other states the callback does nothing.
				if (session.isOpened()) {
					
					// Check for publish permissions
					List<String> permissions = session.getPermissions();
					for (String p : permissions) {
						Log.d("debPerm",p);
					}
					// Without publish permission, the permission request is started and this pass
					// returns without posting.
					if (!isSubsetOf(PERMISSIONS, permissions)) {
						pendingPublishReauthorization = true;
						Session.NewPermissionsRequest newPermissionsRequest = new Session
								.NewPermissionsRequest(MainActivity.this, PERMISSIONS);
						session.requestNewPublishPermissions(newPermissionsRequest);
						return;
					}

					// The text goes out as the "message" field of a POST to the user's "me/feed"
					// graph path.
					Bundle postParams = new Bundle();
					postParams.putString("message",text);
					
					Request.Callback callback= new Request.Callback() {
		                public void onCompleted(Response response) {
		                	// Success is judged by the response's string form containing a 200
		                	// response code, and only then is the sound played.
		                	if (response.toString().contains("responseCode: 200")) {
		                		MediaPlayer mp = new MediaPlayer();
								try {
									AssetFileDescriptor afd = DWApplication.getAppContext().getAssets().openFd("sound.mp3");
									mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
									afd.close();					
									mp.prepare();
									// Released once the sound has played, or at once on a failure.
									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer player) {
											player.release();
										}
									});
									mp.start();
								} catch (Exception e) {									
									mp.release();
								}
		                	}
		                }
		            };

					Request request = new Request(session, "me/feed", postParams, 
						HttpMethod.POST, callback);

					// RequestAsyncTask sends the request off the main thread and then calls the
					// callback with the response.
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				}
				}
			});
	}
	
	/*
	 * Sets verse data to views
	 */
	private void setVerseData(Verse v) {
		// A null verse leaves the star and all four text fields showing their previous content.
		if (v!=null) {		
			DWDBHelper dbHelper = DWDBHelper.getInstance(getApplicationContext());
			if (dbHelper.isFavouriteVerse(v)) {
				mImgvStar.setImageBitmap(mBmpStarActive);
			} else {
				mImgvStar.setImageBitmap(mBmpStarInactive);
			}
			
			mTxtvContent.setText(v.getVerse());
			mTxtvAuthor.setText(v.getIntro());
			mTxtvSource.setText(v.getReference());
			mTxtvTheme.setText(v.getTheme());
		}
	}
}
