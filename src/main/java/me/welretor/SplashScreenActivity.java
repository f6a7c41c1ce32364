/*
 * Shows a splash layout, resets the saved menu scroll position and selection, then opens the
 * onboarding flow about TIMEOUT milliseconds after creation. onResume either waits out the
 * remaining time on a background thread or starts onboarding at once. onPause wakes that thread
 * through the shared semaphor lock so it gives up. startOnboarding finishes this activity after
 * launching the next one.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.util.CrashReportUtils;

@SuppressLint("Registered")
public class SplashScreenActivity extends Activity {
	/*
	 * Constants
	 */
	public static final long TIMEOUT = 2000;
	/*
	 * Resources
	 */
	protected final Object semaphor = new Object();
	/*
	 * Other
	 */
	private boolean isAwake = false;
	private Handler handler = new Handler();
	private long startTime;
	/**
	 * The latest thread from performTimeout. An older thread that wakes finds it no longer matches
	 * and does nothing.
	 */
	private Thread timeoutThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		StateManager.setMenuScrollPosition(this, 0);
		StateManager.setMenuScrollPositionOffset(this, 0);
		StateManager.setMenuSelectedItem(this, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		synchronized (semaphor) {
			isAwake = false;
		}
		long delta = System.currentTimeMillis() - startTime;
		long diff = TIMEOUT - delta;
		// TIMEOUT / 2.5 is 800 ms. Resuming 500 ms after creation gives diff 1500 and a 1500 ms
		// wait; resuming after 1300 ms gives diff 700, so onboarding starts right away.
		if (diff >= (SplashScreenActivity.TIMEOUT / 2.5f))
			performTimeout(diff);
		else
			startOnboarding();
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (semaphor) {
			// Marking awake and notifying makes a waiting thread return early and skip onboarding,
			// and removing handler callbacks drops one that was already posted.
			isAwake = true;
			semaphor.notifyAll();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Start the timeout thread
	 * 
	 * @param timeout
	 *            The timeout value (in milliseconds)
	 */
	protected void performTimeout(final long timeout) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (semaphor) {
						// Returns after the timeout or when onPause notifies, and isAwake tells
						// which. Setting it true before posting marks this timeout as used.
						semaphor.wait(timeout);
						if (!isAwake && timeoutThread == Thread.currentThread()) {
							isAwake = true;
							// The handler was created with the activity on the UI thread, so
							// startOnboarding runs there.
							handler.post(new Runnable() {
								@Override
								public void run() {
									startOnboarding();
								}
							});
						}
					}
				} catch (InterruptedException e) {
					CrashReportUtils.reportException(e);
					e.printStackTrace();
				}
			}
		});
		synchronized (semaphor) {
			timeoutThread = thread;
		}
		thread.start();
	}

	/**
	 * Starts the onboarding activity
	 */
	protected void startOnboarding() {
		Intent intent = new Intent(SplashScreenActivity.this, OnboardingFlowActivity.class);
		startActivity(intent);
		finish();
	}
}
