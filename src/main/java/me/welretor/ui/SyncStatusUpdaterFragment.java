/*
 * A retained fragment that owns a CResultReceiver and turns the sync service's running, error and
 * finished codes into calls on a callback. getInstance reuses the copy already registered under a
 * tag, so the receiver and its callback outlive activity recreation.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import me.dd.cache.service.CResultReceiver;
import me.dd.cache.service.DDService;

public class SyncStatusUpdaterFragment extends Fragment implements CResultReceiver.Receiver {
	public CResultReceiver mReceiver = new CResultReceiver(new Handler());
	private OnFinishedCallback mCallback;
	
	/**
	 * Only when no fragment has the tag is a new one added under it.
	 */
	public static SyncStatusUpdaterFragment getInstance(String syncStatusUpdaterTag, FragmentManager fragmentManager) {
		SyncStatusUpdaterFragment syncStatusUpdaterFragment = (SyncStatusUpdaterFragment) fragmentManager.findFragmentByTag(syncStatusUpdaterTag);
        if (syncStatusUpdaterFragment == null) {
        	syncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
            fragmentManager.beginTransaction().add(syncStatusUpdaterFragment, syncStatusUpdaterTag).commit();
        }
        return syncStatusUpdaterFragment;
	}
	
	/**
	 * Binds the receiver to this fragment at construction, so results can arrive before any
	 * callback is set; those are dropped.
	 */
	public SyncStatusUpdaterFragment() {
		mReceiver.setReceiver(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Retaining the instance keeps mReceiver and mCallback across configuration changes; a
			// failure here is only logged.
			setRetainInstance(true);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "cannot setretaininstance as true");
		}
	}
	
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Other codes, and all results while no callback is set, are ignored.
		switch (resultCode) {
		case DDService.STATUS_RUNNING:
			if( mCallback != null ) 
				mCallback.onRunning();
			break;
		case DDService.STATUS_ERROR:
			if( mCallback != null ) 
				mCallback.onError(resultData);
			break;
		case DDService.STATUS_FINISHED:
			if( mCallback != null ) 
				mCallback.onSuccess(resultData);
			break;
		}
	}
	
	public CResultReceiver getReceiver() {
		return mReceiver;
	}	
	
	/**
	 * Rebinding makes the replacement receiver deliver its results to this fragment as well.
	 */
	public void setReceiver(CResultReceiver receiver) {
		mReceiver = receiver;
		mReceiver.setReceiver(this);
	}
	
	public void setCallback(OnFinishedCallback callback) {
		mCallback = callback;
	}

	public interface OnFinishedCallback {
		public void onSuccess(Bundle result);
		public void onError(Bundle result);
		public void onRunning();
	}

}
