/*
 * Shows a video full screen in a black frame built in code, taking the URI from the intent data.
 * The play position moves through mPosition: onPause captures it, onSaveInstanceState stores it,
 * onCreate restores it, and onResume seeks to it before starting.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video full screen with the standard media controls. The screen closes when the video
 * ends (or when the player's error dialog is dismissed), and keeps its position across rotation.
 */
public class VideoViewActivity extends Activity {

	private static final String STATE_POSITION = "position";

	private VideoView mVideoView;
	private int mPosition = 0;

	public static Intent createIntent(Context context, Uri videoUri) {
		Intent intent = new Intent(context, VideoViewActivity.class);
		intent.setData(videoUri);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		mVideoView = new VideoView(this);
		root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});

		// Restored here, before onResume, so that after rotation the seek goes back to the saved
		// point.
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt(STATE_POSITION, 0);
		}
		Uri videoUri = getIntent().getData();
		// Without a URI there is nothing to play, so the screen closes.
		if (videoUri == null) {
			finish();
			return;
		}
		mVideoView.setVideoURI(videoUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A position of 0 means a fresh start, so no seek is needed.
		if (mPosition > 0) {
			mVideoView.seekTo(mPosition);
		}
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read before pausing; this is the value onSaveInstanceState later writes.
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPosition);
	}
}
