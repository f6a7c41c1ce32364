package me.welretor.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader that keeps its last result: a restarted screen gets the cached data at once,
 * and a new load runs only when none is cached or a content change was reported (for example by
 * a ForceLoadContentObserver registered by the subclass).
 */
public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {

	private D mData;

	public BaseLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(D data) {
		if (isReset()) {
			// A load finished after reset; nobody wants the result.
			return;
		}
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mData = null;
	}
}
