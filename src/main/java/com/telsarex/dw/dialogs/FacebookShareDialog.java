/*
 * Shows an untitled dialog with a transparent background and an editable post filled in from a
 * Verse, and passes the edited text to an OnShareClick listener when the share image is tapped.
 * The owner calls setVerse, and optionally setOnShareClickListener, before show. onCreateDialog
 * builds the window, binds the views in findViews, wires them in setListeners, then fills the text
 * field. Only the verse is kept through onSaveInstanceState; the listener is not, so each callback
 * checks it for null.
 */
package com.telsarex.dw.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;

import java.util.Arrays;
import java.util.List;

public class FacebookShareDialog extends DialogFragment {
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private boolean pendingPublishReauthorization = false;


    private ImageView mImgvShare;
    private EditText mEtPost;
    private OnShareClick mOnShareClickListener;
    private Verse mVerse;

    /**
     * Set in onCreateDialog, so setListeners and the click handlers that use it can only run after
     * the dialog has been built.
     */
    private Dialog mFacebookDialog;

    public FacebookShareDialog() {


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mFacebookDialog = new Dialog(getActivity());
        mFacebookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFacebookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mFacebookDialog.setContentView(R.layout.facebook_share);
        mFacebookDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The fragment is not cancelable, so Back does not close the dialog by itself; the key
        // listener set in setListeners handles it instead.
        this.setCancelable(false);



        // findViews must come first, because setListeners attaches to the views it binds and the
        // text is written into the field it finds.
        findViews(mFacebookDialog);
        setListeners();

        // Reads mVerse, so setVerse must be called before the dialog is shown. A dialog that the
        // system recreates gets it back from its saved state.
        if (savedInstanceState != null) {
            mVerse = (Verse) savedInstanceState.getSerializable(Constant.INTENT_VERSE);
        }
        // The post is the intro, verse and reference joined by single spaces, with the site suffix
        // in brackets; unlike TwitterDialog, no length limit is applied.
        String text = mVerse.getIntro() + " " + mVerse.getVerse() + " "
                + mVerse.getReference() + " (verses.example)";
        mEtPost.setText(text);
        return mFacebookDialog;
    }

    public void setVerse(Verse verse) {
        this.mVerse = verse;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Constant.INTENT_VERSE, mVerse);
    }

    public void setListeners() {
        mFacebookDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes Back and calls closeShareDialog, so the owner learns the dialog closed
                // without posting. A recreated dialog has no owner's listener.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mFacebookDialog.cancel();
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
                // An empty field closes the dialog without calling the listener. Any non-empty
                // text, even only spaces, is passed on as typed before the dialog closes.
                if(mEtPost.length()>0){
                    if (mOnShareClickListener != null)
                        mOnShareClickListener.onShareClick(mEtPost.getText().toString());
                    mFacebookDialog.dismiss();
                }else {
                    mFacebookDialog.dismiss();
                }
            }
        });
    }

    private void findViews(Dialog dialog) {
        mImgvShare = (ImageView) dialog.findViewById(R.id.imgvShare);
        mEtPost = (EditText) dialog.findViewById(R.id.etFacebook);

    }

    public void setOnShareClickListener(OnShareClick listener) {
        this.mOnShareClickListener = listener;
    }

    /**
     * Swallows the IllegalStateException that show can throw, such as on a commit after the
     * activity has saved its state; the dialog is then not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ex) {

        }

    }

}
