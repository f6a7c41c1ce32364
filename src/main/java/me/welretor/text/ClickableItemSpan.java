package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * {@link android.text.style.ClickableSpan} that launches the item details
 * activity for a given item ID and activity ID when clicked.
 */
public class ClickableItemSpan extends ClickableSpan {

	/**
	 * The context passed in is kept and later used to start the item details activity on click.
	 */
	private Context 	mContext;
	private int 		mItemId;
	private String 	mActivityId;
	private int 		mLinkTextColor;
	
	
	public ClickableItemSpan(Context context, int itemId, String checkinId) {
		super();
		mContext = context;		
		mItemId = itemId;
		mActivityId = checkinId;
		// The link color is read once here, so this span keeps the color in effect when it was
		// created.
		mLinkTextColor = UIUtils.getLinkTextColor(mContext);
	}

	/**
	 * Draws the span as a bold link in the link text color.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mLinkTextColor);
	    ds.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	/**
	 * Handle click by launching item details activity with proper
	 * params.
	 */
	@Override
	public void onClick(View widget) {
		
		// The constructor's checkinId is passed through unchanged as the activity ID.
		Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(mItemId, mContext, mActivityId);
		mContext.startActivity(intent);				
	}

}
