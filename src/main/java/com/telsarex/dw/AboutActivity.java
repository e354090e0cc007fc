/*
 * Shows an about screen: a heading set in a bundled font and a WebView filled with HTML built from
 * four string resources, plus two tappable views, one opening MainActivity and one closing the
 * screen. onCreate inflates the layout, looks up the views, then wires clicks, fonts and content,
 * in that order.
 */
package com.telsarex.dw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;

public class AboutActivity extends Activity {
	private TextView mTxtvAbout;
	private ImageView mImgvBook;
	private LinearLayout mLlBack;
    private WebView mWebViewInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// Must run first, because setListeners and setFonts dereference the fields it fills.
		findViews();
		setListeners();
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
	
	private void setFonts() {
		Typeface email =  Typeface.createFromAsset(getAssets(), "fonts/pn_b.otf");
		mTxtvAbout.setTypeface(email);

        // Joined with br tags because the text is rendered as HTML, not plain text; two breaks
        // separate paragraphs, and a single one splits the last two lines.
        String info = getResources().getString(R.string.first_line_about) + "<br/><br/>" +
                getResources().getString(R.string.info) + "<br/><br/>"+
                getResources().getString(R.string.bible_copyrights) + "<br/>" +
                getResources().getString(R.string.copyrights);

		// Each replace is case-sensitive and wraps every exact match in a tag; if a resource lacks
		// the phrase, the text is left as it was.
		info = info.replace("Maple Studio", "<b>Maple Studio</b>");
		info = info.replace("DailyWisdom app", "<i>DailyWisdom app</i>");
        // Loading the URL in this same WebView and returning true keeps tapped links inside this
        // screen rather than handing them to another app.
        mWebViewInfo.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });

        // The charset in the MIME type sets how the string's characters are read when the HTML is
        // shown.
        mWebViewInfo.loadData(info, "text/html; charset=UTF-8", null);
	}
	
	private void findViews() {
		mTxtvAbout = (TextView) findViewById(R.id.txtvAbout);
		mImgvBook = (ImageView) findViewById(R.id.imgvBook);
		mLlBack = (LinearLayout) findViewById(R.id.llBack);
        mWebViewInfo = (WebView) findViewById(R.id.wvInfo);
	}

	private void setListeners() {
		mImgvBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				Intent intent = new Intent(AboutActivity.this, MainActivity.class);
				startActivity(intent);
				
			}
		});
		
		mLlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
				finish();
			}
		});
	}
	

	
}
