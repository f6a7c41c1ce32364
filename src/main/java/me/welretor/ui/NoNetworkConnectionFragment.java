package me.welretor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * A banner telling that the network cannot be reached. Screens place it either through a
 * fragment tag with id no_network_connection_fragment (found by BaseFragmentActivity) or in the
 * container no_network_error_frame (AgendaViewFragment). It starts hidden; the sync receivers
 * show it on a network error and hide it when a sync succeeds.
 */
public class NoNetworkConnectionFragment extends Fragment {

	private static final String STATE_SHOWING = "showing";

	private View mErrorFrame;
	/**
	 * Remembered so a call that comes before the view exists, or across recreation, still
	 * applies.
	 */
	private boolean mShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mShowing = savedInstanceState.getBoolean(STATE_SHOWING, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		frame.setBackgroundColor(getResources().getColor(R.color.v3_alert_background_color));

		TextView message = new TextView(inflater.getContext());
		int padding = UIUtils.convertDPtoPX(8, inflater.getContext());
		message.setPadding(padding, padding, padding, padding);
		message.setGravity(Gravity.CENTER);
		message.setTextColor(Color.WHITE);
		message.setText(R.string.no_network_connection);
		frame.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mErrorFrame = frame;
		updateVisibility();
		return frame;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mErrorFrame = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_SHOWING, mShowing);
	}

	public void showNoNetworkErrorFrame() {
		mShowing = true;
		updateVisibility();
	}

	public void hideNoNetworkErrorFrame() {
		mShowing = false;
		updateVisibility();
	}

	private void updateVisibility() {
		if (mErrorFrame != null) {
			mErrorFrame.setVisibility(mShowing ? View.VISIBLE : View.GONE);
		}
	}
}
