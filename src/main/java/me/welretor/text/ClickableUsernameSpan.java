/*
 * Text span that opens the profile screen for one user when clicked, passing an activity ID along,
 * and draws itself as bold text in the app's link color.
 */
package me.welretor.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class ClickableUsernameSpan extends ClickableSpan {

	private Context 	mContext;
	private int 		mUserId;
	private int 		mLinkTextColor;
	/**
	 * Holds the constructor's checkinId argument, which is passed unchanged as the third argument
	 * to the profile intent.
	 */
	private String 	mActivityId;
	
	public ClickableUsernameSpan(Context context, int userId, String checkinId) {
		super();
		mContext = context;		
		mUserId = userId;
		mActivityId = checkinId;
		// The color is read from the context once, here, and reused on every redraw.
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
	 * Handle click by launching profile activity with proper
	 * params.
	 */
	@Override
	public void onClick(View widget) {
		Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, mContext, mActivityId);
		mContext.startActivity(profileIntent);
	}
}
