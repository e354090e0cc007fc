/*
 * Shares a verse from the home screen widget through a dialog shown over an otherwise empty
 * layout. For a widget launch the verse is a random one from RandomData, the dialog is shown, and
 * a share click posts the text to the Facebook feed. post() opens a Facebook session and asks for
 * publish_actions if it is missing, and that request returns through onActivityResult. A
 * successful post or authorization plays sound.mp3, and every outcome of post() or
 * onActivityResult ends by finishing the activity.
 */
package com.telsarex.dw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.telsarex.dailywisdom.R;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.dialogs.OnShareClick;
import com.telsarex.dw.dialogs.ShareDialog;
import com.telsarex.dw.randomize.RandomData;

import java.util.Arrays;
import java.util.List;

public class WidgetShareActivity extends FragmentActivity 
{
	private Verse mVerse;
	private Activity mActivity;
	private ShareDialog mDialog;
	private RelativeLayout mRlProgress;
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;
	/**
	 * The permission that the session must hold before anything is posted to the feed.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	public interface OnDialogClose
	{
		public void close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_empty);
		
		// Kept so that the Facebook and MediaPlayer callbacks below can finish this activity.
		mActivity = this;
		mRlProgress = (RelativeLayout)findViewById(R.id.rlProgress);
		
		setVerseData();		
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
	
	private void setVerseData()
	{
		Bundle bundle = getIntent().getExtras();
		
		if(bundle.containsKey(Constant.INTENT_VERSE))
		{
			// A widget launch later replaces this verse with a random one.
			mVerse = (Verse)bundle.get(Constant.INTENT_VERSE);
		}
		
		// Only widget launches build and show the share dialog. Any other launch leaves just the
		// empty layout on screen.
		if(bundle.containsKey(Constant.ACTIVITY_TYPE) && bundle.getString(Constant.ACTIVITY_TYPE).equals(Constant.WIDGET))
		{
			mVerse = RandomData.getWidgetVerse();
			
			mDialog = new ShareDialog();
	
			mDialog.setOnShareClickListener(new OnShareClick() 
			{
				@Override
				public void onShareClick(String text) 
				{
					// The progress overlay goes up before the network post starts and stays until
					// the activity finishes.
					mRlProgress.setVisibility(View.VISIBLE);
					
					post(text);
				}
				
				@Override
				public void onTwitterPost() 
				{
					// A Twitter share only shows the overlay here and posts nothing itself.
					mRlProgress.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void closeShareDialog() 
				{
					// The activity has nothing else to show, so closing the dialog ends it.
					finish();
				}
			});
			
			mDialog.setWidget(true);
			mDialog.setVerse(mVerse);
			mDialog.show(getSupportFragmentManager(), "");
		}
	}
	
	/**
	 * Returns true when every entry of subset is found in superset, and true for an empty subset.
	 * For example, ["publish_actions"] against ["email", "publish_actions"] gives true.
	 */
	private boolean isSubsetOf(List<String> subset, List<String> superset) 
	{
		for (String string : subset)
		{
			if (!superset.contains(string))
				return false;
		}
		
		return true;
    }

    private void post(final String text) 
    {
        // With true, the login UI may open. The callback runs on session state changes, and a post
        // is sent only once the session is open.
        Session.openActiveSession(this, true, new Session.StatusCallback() 
        {
            @Override
            public void call(final Session session, SessionState state, Exception exception) 
            {
                if (session.isOpened()) 
                {
                    List<String> permissions = session.getPermissions();
                    // If publish_actions is missing, a permission request goes out and nothing is
                    // posted now. Its result comes back through onActivityResult.
                    if (!isSubsetOf(PERMISSIONS, permissions)) 
                    {
                        pendingPublishReauthorization = true;
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(WidgetShareActivity.this, PERMISSIONS);
                        
                        session.requestNewPublishPermissions(newPermissionsRequest);
                        return;
                    }

                    Bundle postParams = new Bundle();
                    postParams.putString("message", text);

                    Request.Callback callback = new Request.Callback() 
                    {
                        @Override
                        public void onCompleted(Response response)
                        {
                            // Success is judged from the text of the response: only a text that
                            // contains "responseCode: 200" plays the sound, and anything else just
                            // finishes.
                            if(response.toString().contains("responseCode: 200"))
                            {
                            	MediaPlayer mediaPlayer = new MediaPlayer();
    	    					
     	    					try
     	    					{
     	    					   AssetFileDescriptor afd = DWApplication.getAppContext().getAssets().openFd("sound.mp3");
     	    					   mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
     	    					   afd.close();
     	    					   mediaPlayer.prepare();
     	    					   // Released once the sound has played, or at once on a failure.
     	    					   mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
     	    					       @Override
     	    					       public void onCompletion(MediaPlayer player) {
     	    					           player.release();
     	    					       }
     	    					   });
     	    					   mediaPlayer.start();

     	    					   // The activity finishes while the sound is still playing. The
     	    					   // completion listener then releases the player.
     	    					   mActivity.finish();
     	    					}catch(Exception e)
     	    					{
     	    						// If loading or preparing the sound fails, the player is freed
     	    						// and the activity finishes anyway.
     	    						mediaPlayer.release();
     	    						mActivity.finish();
     	    					}
                            }
                            else
                            {
                          	  mActivity.finish();
                            }
                        }
                    };
                    
                    // A POST to the Graph path me/feed. RequestAsyncTask sends it off the main
                    // thread and then runs the callback above.
                    Request request = new Request(session, "me/feed", postParams,HttpMethod.POST, callback);
                    RequestAsyncTask task = new RequestAsyncTask(request);
                    task.execute();
                }
            }
        });
    }
	
	/**
	 * Receives the login or permission result and forwards every result to the active session. A
	 * RESULT_OK that the session handled plays the sound and finishes. Any other result finishes
	 * straight away.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Session session = Session.getActiveSession();
		// This is false when there is no active session, and then the result only finishes the
		// activity.
		boolean handled = session != null && session.onActivityResult(this, requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK && handled)
		{
	        MediaPlayer mediaPlayer = new MediaPlayer();
		
	        try
			{
			   AssetFileDescriptor afd = DWApplication.getAppContext().getAssets().openFd("sound.mp3");
			   mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			   afd.close();
			   mediaPlayer.prepare();
			   // Released once the sound has played, or at once on a failure.
			   mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			       @Override
			       public void onCompletion(MediaPlayer player) {
			           player.release();
			       }
			   });
			   mediaPlayer.start();

			   mActivity.finish();
			}catch(Exception e)
			{
				mediaPlayer.release();
				mActivity.finish();
			}
		}
        else
        {
      	  mActivity.finish();
        }
		
        // The parent is still given the result after finish() has been requested.
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onBackPressed() 
	{
		// Finishes directly before the default back handling, which also finishes the activity.
		finish();
		super.onBackPressed();
	}
}
