package me.dd.cache.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver that hands each result to a replaceable Receiver. It is passed to DDService and
 * SyncIntentService in the start intent; results arrive on the Handler's thread. While no
 * receiver is set (or after it is cleared with null), results are dropped.
 */
public class CResultReceiver extends ResultReceiver {

	private Receiver mReceiver;

	public CResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public interface Receiver {
		/**
		 * resultCode is DDService.STATUS_RUNNING, STATUS_ERROR or STATUS_FINISHED.
		 */
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		Receiver receiver = mReceiver;
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
