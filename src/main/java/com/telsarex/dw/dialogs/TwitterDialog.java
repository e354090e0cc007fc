/*
 * Shows an editable tweet filled in from a Verse and shortened step by step toward 140 characters.
 * When the share image is tapped, it posts the edited text through twitter4j on a background
 * thread. The caller sets the verse, the widget flag and the listener before show; the verse and
 * flag are saved and restored, the listener is not. A successful post plays sound.mp3 from the
 * assets. When opened from a widget, the stored host activity is finished after the post succeeds
 * or fails.
 */
package com.telsarex.dw.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.DWApplication;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterDialog extends DialogFragment {
    private Dialog mTwitterDialog;
    private ImageView mImgvShare;
    private EditText mEtPost;
    private OnShareClick mOnShareClickListener;
    private Verse mVerse;
    /**
     * Boxed so it can go through putSerializable. TwitterPost unboxes it, so it must be non-null
     * before a post runs.
     */
    private Boolean mIsWidget;
    /**
     * Captured in onCreateDialog so TwitterPost can still finish the host after this dialog is
     * dismissed, when getActivity may return null.
     */
    private Activity mActivity;

    public TwitterDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mTwitterDialog = new Dialog(getActivity());
        mTwitterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTwitterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTwitterDialog.setContentView(R.layout.twitter_share);
        mTwitterDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The fragment is not cancelable, so Back reaches the key listener in setListeners instead
        // of closing the dialog by itself.
        this.setCancelable(false);
        mActivity = getActivity();
        findViews(mTwitterDialog);
        setListeners();
        // A dialog that the system recreates gets its verse and mode back from its saved state.
        if (savedInstanceState != null) {
            mVerse = (Verse) savedInstanceState.getSerializable(Constant.INTENT_VERSE);
            // Read as a Serializable to match the way onSaveInstanceState stores the Boolean.
            mIsWidget = (Boolean) savedInstanceState.getSerializable(Constant.WIDGET);
        }
        String text = mVerse.getIntro() + " " + mVerse.getVerse() + " "
                + mVerse.getReference() + " (verses.example)";
        // Tries four candidates in turn and keeps the first of 140 characters or fewer: the full
        // text, then without the suffix, then intro and verse, then the verse alone, which is kept
        // even if longer. For example, a 160-character full text that is 130 without the suffix
        // stops at the second candidate.
        if (text.length() > 140) {// drop the site suffix
            text = mVerse.getIntro() + " " + mVerse.getVerse() + " "
                    + mVerse.getReference();
            if (text.length() > 140) {// drop the reference
                text = mVerse.getIntro() + " " + mVerse.getVerse();
                if (text.length() > 140) {// drop the intro
                    text = mVerse.getVerse();
                }
            }
        }
        // The user can still edit this text; TwitterPost posts whatever the field holds when it
        // runs.
        mEtPost.setText(text);
        return mTwitterDialog;
    }

    public void setListener(OnShareClick listener) {
        this.mOnShareClickListener = listener;
    }

    public void setVerse(Verse verse) {
        this.mVerse = verse;

    }

    public void setWidget(Boolean isWidget) {
        this.mIsWidget = isWidget;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Constant.INTENT_VERSE, mVerse);
        outState.putSerializable(Constant.WIDGET, mIsWidget);
    }

    /**
     * Reads the field at call time; TwitterPost calls it from its background thread.
     */
    public String getText() {
        Log.w("DailyVerse-Twitter", "Requested string");
        return mEtPost.getText().toString();
    }

    public void setListeners() {
        mTwitterDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mTwitterDialog.cancel();
                    // Back also calls closeShareDialog, so the owner learns nothing was posted. A
                    // recreated dialog has no owner's listener.
                    if (mOnShareClickListener != null)
                        mOnShareClickListener.closeShareDialog();
                    return true;
                }
                return false;
            }
        });
        mImgvShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
                // An empty field closes the dialog without posting or calling the listener.
                // Otherwise onTwitterPost is called, the post task starts, and the dialog closes
                // while the task runs on.
                if (mEtPost.length() > 0) {
                    if (mOnShareClickListener != null)
                        mOnShareClickListener.onTwitterPost();
                    TwitterPost post = new TwitterPost();
                    // execute passes no arguments; the task reads the text itself through getText.
                    post.execute();
                    mTwitterDialog.dismiss();
                } else {
                    mTwitterDialog.dismiss();
                }
            }
        });
    }

    private void findViews(Dialog dialog) {
        mImgvShare = (ImageView) dialog.findViewById(R.id.imgvShare);
        mEtPost = (EditText) dialog.findViewById(R.id.etTwitter);

    }

    /**
     * Swallows the IllegalStateException that show can throw, such as on a commit after the state
     * was saved; the dialog is then not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ex) {

        }

    }

    class TwitterPost extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setDebugEnabled(true)
                    .setOAuthConsumerKey(Constant.CONSUMER_KEY)
                    .setOAuthConsumerSecret(
                            Constant.CONSUMER_SECRET)
                    .setOAuthAccessToken(Constant.ACCESS_TOKEN)
                    .setOAuthAccessTokenSecret(Constant.ACCESS_TOKEN_SECRET);

            TwitterFactory factory = new TwitterFactory(builder.build());
            Twitter twitter = factory.getInstance();
            // The text is taken from the field as edited, with no further length check.
            String text = getText();
            try {
                Log.w("DailyVerse-Twitter", "Updating status...");
                twitter.updateStatus(text);
                Log.w("DailyVerse-Twitter", "Status update done...");
                return true;
            } catch (TwitterException e) {
                // On failure, a widget host is finished at once, and false skips the sound in
                // onPostExecute.
                if (mIsWidget) {
                    mActivity.finish();
                }
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                MediaPlayer mp = new MediaPlayer();

                try {// failures while playing the sound are ignored
                    AssetFileDescriptor afd;
                    afd = DWApplication.getAppContext().getAssets().openFd("sound.mp3");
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
                    // The widget host is finished right after the sound starts, without waiting
                    // for it to end; the completion listener still releases the player.
                    if (mIsWidget) {
                        mActivity.finish();
                    }
                } catch (Exception e) {
                    // A failure to play still finishes a widget host, so the post ends the same
                    // way whether or not the sound played.
                    mp.release();
                    if (mIsWidget) {
                        mActivity.finish();
                    }
                }
            }
        }

    }
}
