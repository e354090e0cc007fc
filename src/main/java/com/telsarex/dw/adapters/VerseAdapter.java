/*
 * Fills list rows from lv_item_recent with each verse's intro, text and reference, and reuses rows
 * through a ViewHolder kept in the row's tag. At most one position is highlighted with white text
 * on orange, while the other rows get gray and black text on white. setSelected(int) only records
 * the position and does not redraw. The highlight is applied the next time getView binds that row,
 * and getSelectedVerse returns the verse at that position.
 */
package com.telsarex.dw.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.datamodel.Verse;

import java.util.ArrayList;

public class VerseAdapter extends ArrayAdapter<Verse>
{
	private ArrayList<Verse> mValues;
	private Context mContext;
	/**
	 * -1 means no selection. getSelectedVerse treats any index outside the list the same way.
	 */
	private int mPositionSelected;
	private Typeface fontB;
	private Typeface fontR;
	private Typeface fontL;
	
	public void setSelected(int i)
	{
		mPositionSelected = i;
	}
	
	/**
	 * Returns null for -1 or an index past the end, for example index 5 in a list of 3 verses.
	 */
	public Verse getSelectedVerse()
	{
		if(mPositionSelected >= 0 && mPositionSelected < mValues.size())
		{
			return mValues.get(mPositionSelected);
		}
		
		return null;
	}
	
	/**
	 * Holds a row's child views so that a recycled row needs no findViewById calls when it is
	 * bound again.
	 */
	private class ViewHolder
	{
		public TextView mTxtvAuthor;
		public TextView mTxtvContent;
		public TextView mTxtvSource;
		public LinearLayout mLlBackground;
		public View mTop;
		public View mBottom;
	}
	
	private void setFonts(ViewHolder vh)
	{
		vh.mTxtvAuthor.setTypeface(fontB);
		vh.mTxtvContent.setTypeface(fontL);
		vh.mTxtvSource.setTypeface(fontR);
	}
	
	public VerseAdapter(Context context, ArrayList<Verse> values)
	{
		super(context, R.layout.lv_item_recent, values);
		mValues = values;
		mContext = context;
		mPositionSelected = -1;
		
		// The three typefaces are loaded once per adapter, not once for each row.
		fontB = Typeface.createFromAsset(mContext.getAssets(), "fonts/pn_b.otf");
		fontR = Typeface.createFromAsset(mContext.getAssets(), "fonts/pn_r.otf");
		fontL = Typeface.createFromAsset(mContext.getAssets(), "fonts/pn_l.otf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		ViewHolder vh;
		if(null == convertView)
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attach set to false, because the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.lv_item_recent, parent, false);
			
			vh = new ViewHolder();
			vh.mTxtvAuthor = (TextView)convertView.findViewById(R.id.txtvAuthor);
			vh.mTxtvContent = (TextView)convertView.findViewById(R.id.txtvContent);
			vh.mTxtvSource = (TextView)convertView.findViewById(R.id.txtvSource);
			
			vh.mLlBackground = (LinearLayout)convertView.findViewById(R.id.llContainer);
			vh.mTop = convertView.findViewById(R.id.vTop);
			vh.mBottom = convertView.findViewById(R.id.vBottom);
			
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder)convertView.getTag();
		}
		
		vh.mTxtvAuthor.setText(mValues.get(position).getIntro());
		vh.mTxtvContent.setText(mValues.get(position).getVerse());
		vh.mTxtvSource.setText(mValues.get(position).getReference());
		
		setFonts(vh);
		// Both branches of setSelected set every colour, since a recycled row may still carry the
		// highlight from the position it showed before.
		setSelected(vh, position);
		
		return convertView;
	}
	
	private void setSelected(ViewHolder vh,int position)
	{
		// With selection 2, only the row at position 2 gets the orange background and white text
		// and rules.
		if(mPositionSelected == position)
		{
			vh.mTxtvAuthor.setTextColor(mContext.getResources().getColor(R.color.white));
			vh.mTxtvContent.setTextColor(mContext.getResources().getColor(R.color.white));
			vh.mTxtvSource.setTextColor(mContext.getResources().getColor(R.color.white));
			
			vh.mTop.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			vh.mBottom.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		
			vh.mLlBackground.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
		}
		else
		{
			vh.mTxtvAuthor.setTextColor(mContext.getResources().getColor(R.color.gray));
			vh.mTxtvContent.setTextColor(mContext.getResources().getColor(R.color.black));
			vh.mTxtvSource.setTextColor(mContext.getResources().getColor(R.color.gray));
			
			vh.mTop.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
			vh.mBottom.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
			
			vh.mLlBackground.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}	
	}
}
