/*
 * Shows a set of share targets for one Verse. On a tap it either starts an Android intent (SMS,
 * email, dial, plain-text send) or opens FacebookShareDialog or TwitterDialog, passing on the
 * verse and the OnShareClick listener. The caller sets the verse, the widget flag and the listener
 * before show; the verse and flag are saved in onSaveInstanceState and read back in
 * onCreateDialog, while the listener is not. Every target closes this dialog. When the widget flag
 * is set, the intent targets and Back also finish the host activity. onActivityResult forwards
 * results to the active Facebook session.
 */
package com.telsarex.dw.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.telsarex.dailywisdom.R;
import com.telsarex.dw.DWApplication;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class ShareDialog extends DialogFragment {
    private static String TAG = "debTAG";
    private Dialog mShareDialog;
    private RelativeLayout mRlEmail, mRlSMS, mRlFacebook, mRlGooglePlus, mRlTwitter, mRlPhone;

    private ImageView mImgvEmail, mImgvSMS, mImgvFacebook, mImgvGooglePlus, mImgvTwitter, mImgvPhone;

    private OnShareClick mOnShareClickListener;
    private Verse mVerse;
    /**
     * When true, Back and the intent targets also finish the host activity. The flag is handed to
     * TwitterDialog but not to FacebookShareDialog.
     */
    private boolean mIsWidget;

    public void setVerse(Verse verse) {
        this.mVerse = verse;
    }

    public void setWidget(boolean b) {
        this.mIsWidget = b;
    }

    public ShareDialog() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Constant.INTENT_VERSE, mVerse);
        outState.putBoolean(Constant.WIDGET, mIsWidget);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog that the system recreates gets its verse and mode back from its saved state.
        if (savedInstanceState != null) {
            mVerse = (Verse) savedInstanceState.getSerializable(Constant.INTENT_VERSE);
            // getBoolean yields false when the key is missing, so the dialog then behaves as not
            // opened from a widget.
            mIsWidget = savedInstanceState.getBoolean(Constant.WIDGET);
        }
        mShareDialog = new Dialog(getActivity());
        mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mShareDialog.setContentView(R.layout.share_pop_up);
        mShareDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mShareDialog.setCancelable(false);
        mShareDialog.setCanceledOnTouchOutside(false);
        mShareDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed: it cancels this dialog and, when opened from a widget,
                // finishes the host activity too. Other keys return false and get default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    if (mIsWidget) {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });

        // The views must be bound before the click listeners below are attached to them.
        findViews(mShareDialog);

        mRlSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                mImgvSMS.startAnimation(anim);

                // The same spaced intro, verse, reference and bracketed site suffix string is
                // built for the plain-text send and in the other dialogs.
                String text = mVerse.getIntro() + " " + mVerse.getVerse() + " "
                        + mVerse.getReference() + " (verses.example)";

                // From KitKat on, a text/plain send is aimed at the default SMS app's package when
                // the system reports one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                    if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
                    {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);

                } else // Before KitKat, open the SMS app through its MIME type.
                {
                    Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    smsIntent.putExtra("sms_body", text);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(smsIntent);
                }

                mShareDialog.dismiss();
                if (mIsWidget) {
                    getActivity().finish();
                }
            }
        });

        mRlEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                mImgvEmail.startAnimation(anim);

                // The subject is the R.string.lcw text, a colon and the verse theme. The body puts
                // the intro, verse and reference each after a newline and a space.
                String subject = getResources().getString(R.string.lcw) + ": "
                        + mVerse.getTheme();
                String message = mVerse.getIntro() + "\n " + mVerse.getVerse() + "\n "

                        + mVerse.getReference() + " (verses.example)";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, message);

                // The message/rfc822 type limits the targets to apps that accept email. Wrapping
                // the intent in a chooser makes the user pick an app each time rather than using a
                // remembered default.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, ""));
                mShareDialog.dismiss();
                if (mIsWidget) {
                    getActivity().finish();
                }
            }
        });

        mRlPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                mImgvPhone.startAnimation(anim);

                // Opens the dialer with the fixed number filled in; ACTION_DIAL does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15555550100"));
                startActivity(intent);
                mShareDialog.dismiss();
                if (mIsWidget) {
                    getActivity().finish();
                }
            }
        });

        mRlFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                mImgvFacebook.startAnimation(anim);

                // A new FacebookShareDialog gets this dialog's verse and listener and reports the
                // post through it. The widget flag is not passed, and the host activity is not
                // finished on this path.
                FacebookShareDialog facebookShareDialog = new FacebookShareDialog();
                facebookShareDialog.setOnShareClickListener(mOnShareClickListener);
                facebookShareDialog.setVerse(mVerse);
                facebookShareDialog.show(getFragmentManager(), "");
                mShareDialog.dismiss();
            }
        });

        mRlTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
                // TwitterDialog gets the verse, the widget flag and the listener, and finishes a
                // widget host itself after its post attempt.
                TwitterDialog td = new TwitterDialog();
                td.setVerse(mVerse);
                td.setWidget(mIsWidget);
                td.setListener(mOnShareClickListener);
                mShareDialog.dismiss();
                td.show(getActivity().getSupportFragmentManager(), "");
            }
        });

        mRlGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
                mImgvGooglePlus.startAnimation(anim);
                String text = mVerse.getIntro() + " " + mVerse.getVerse() + " "
                        + mVerse.getReference() + " (verses.example)";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);
                mShareDialog.dismiss();
                if (mIsWidget) {
                    getActivity().finish();
                }
            }
        });
        return mShareDialog;
    }


    public void setOnShareClickListener(OnShareClick listener) {
        this.mOnShareClickListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result is also passed to the active Facebook Session together with the
        // host activity.
        Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds each target's row and icon from the share_pop_up layout. The rows receive the clicks.
     * Most targets blink their icon; the Twitter row blinks itself.
     */
    private void findViews(Dialog dialog) {
        mImgvEmail = (ImageView) dialog.findViewById(R.id.imgvEmail);
        mImgvSMS = (ImageView) dialog.findViewById(R.id.imgvSMS);
        mImgvFacebook = (ImageView) dialog.findViewById(R.id.imgvFB);
        mImgvGooglePlus = (ImageView) dialog.findViewById(R.id.imgvGp);
        mImgvTwitter = (ImageView) dialog.findViewById(R.id.imgvTwitter);
        mImgvPhone = (ImageView) dialog.findViewById(R.id.imgvPhone);
        mRlEmail = (RelativeLayout) dialog.findViewById(R.id.rlEmail);
        mRlSMS = (RelativeLayout) dialog.findViewById(R.id.rlSMS);
        mRlFacebook = (RelativeLayout) dialog.findViewById(R.id.rlFacebook);
        mRlGooglePlus = (RelativeLayout) dialog.findViewById(R.id.rlGooglePlus);
        mRlPhone = (RelativeLayout) dialog.findViewById(R.id.rlPhone);
        mRlTwitter = (RelativeLayout) dialog.findViewById(R.id.rlTwitter);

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

    /**
     * Posts the verse text through twitter4j on a background thread, then plays sound.mp3 from the
     * app assets on the UI thread if the post succeeded.
     */
    class TwitterPost extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            // Builds a twitter4j configuration from the OAuth values in Constant, with debug
            // output turned on.
            builder.setDebugEnabled(true)
                    .setOAuthConsumerKey(Constant.CONSUMER_KEY)
                    .setOAuthConsumerSecret(
                            Constant.CONSUMER_SECRET)
                    .setOAuthAccessToken(Constant.ACCESS_TOKEN)
                    .setOAuthAccessTokenSecret(Constant.ACCESS_TOKEN_SECRET);

            TwitterFactory factory = new TwitterFactory(builder.build());
            Twitter twitter = factory.getInstance();

            try {
                String text = mVerse.getIntro() + " " + mVerse.getVerse() + " "
                        + mVerse.getReference() + " (verses.example)";
                // Over 140 characters, only the first 135 are posted with no marker added. For
                // example, a 150-character text becomes its first 135 characters; at 140 or fewer
                // the text goes out whole.
                if (text.length() > 140) {
                    twitter.updateStatus(text.substring(0, 135));
                } else {
                    twitter.updateStatus(text);
                }
                // True tells onPostExecute the status was posted. A TwitterException is printed
                // and reported as false; other exceptions are not caught here.
                return true;
            } catch (TwitterException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Runs only after a successful post. The player is prepared synchronously on the
                // UI thread before it starts.
                MediaPlayer mp = new MediaPlayer();

                try {// failures while playing the sound are ignored
                    AssetFileDescriptor afd;
                    afd = DWApplication.getAppContext().getAssets().openFd("sound.mp3");
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The asset descriptor can be closed once setDataSource returns, because the
                    // player no longer needs it.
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

    }
}
