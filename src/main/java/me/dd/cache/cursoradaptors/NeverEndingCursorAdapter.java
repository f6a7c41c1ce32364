/*
 * Wraps another ListAdapter and appends one extra "more" row while appending is enabled. getView
 * inflates that row once and keeps it in pendingView. A click on it starts AppendTask, which calls
 * getHasMore on a worker thread. Back on the main thread, the task stores the result in
 * keepOnAppending, calls sync and refreshes the list. Once keepOnAppending is false, the extra
 * row, its count and its view type all drop out. Subclasses supply getHasMore and sync and may
 * override onException.
 */
package me.dd.cache.cursoradaptors;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import me.welretor.util.CrashReportUtils;
import me.welretor.views.AdapterWrapper;

public abstract class NeverEndingCursorAdapter extends AdapterWrapper {

	private int pageSize;
	private int pageNumber = 1;
	private int moreResource;
	/**
	 * Written and read on the main thread.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);

	private Cursor cursor;
	
	public NeverEndingCursorAdapter(ListAdapter wrapped, int pageSize, int moreResource) {
		super(wrapped);
		this.pageSize = pageSize;
		this.moreResource = moreResource;
	}
	
	public int getPageSize() {
		return this.pageSize;
	}
	
	protected int getPageNumber() {
		return this.pageNumber;
	}

	/**
	 * Returns 1 while appending and 0 otherwise. For example, 20 wrapped rows give getCount 21
	 * while the more row is shown.
	 */
	protected int calcMorePositions() {
		int returnValue = 0;
		
		if( keepOnAppending.get() == true ) {
			returnValue++;
		}
		
		return returnValue;
	}

	@Override
	public int getCount() {

		return super.getCount() + calcMorePositions();	
	}

	@Override
	public int getItemViewType(int position) {

		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle the more row into
		// other positions.
		return( position>=super.getCount() ? -1 : super.getItemViewType(position) );
	}
	
	private boolean cacheInBackground() throws Exception {
		return getHasMore();
	}

	@Override
	public int getViewTypeCount() {
	
		return super.getViewTypeCount() + calcMorePositions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View pendingView;
		
		// The more row sits directly after the last wrapped item, at index super.getCount().
		if( keepOnAppending.get() == true && position==super.getCount() ) {
			
			// The row is inflated once and reused until AppendTask clears the field. convertView
			// is ignored for this row.
			if( this.pendingView == null ) {
				
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.pendingView = inflater.inflate(this.moreResource, parent, false);
				this.pendingView.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						Log.d("ContinuousArrayAdapter", "click");
						new AppendTask().execute();
					}

				});
			}
			
			pendingView = this.pendingView;
				
		} else {
				
			pendingView = super.getView(position, convertView, parent);
		}
		
		return pendingView;
	}
	
	protected abstract boolean getHasMore();
	
	protected abstract void sync();
	
	// meant to be overridden in the activity's adapter object
	// to provide desired ui feedback for exceptions
	protected boolean onException(View pendingView, Exception e) {
		
		// Returning false turns appending off after an error, which removes the more row.
		Log.e("Never Ending list", "Exception in cacheInBackground()", e);

		return false;
	}
	
	View pendingView;
	
	class AppendTask extends AsyncTask<Void, Void, Exception> {

		private boolean hasMore;

		@Override
		protected Exception doInBackground(Void... inputs) {
			
			Exception returnValue = null;
			try {
				// This runs on a worker thread, so getHasMore must not touch views.
				hasMore = cacheInBackground();	
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				returnValue = e;
			}

			return returnValue;
		}

		@Override
		protected void onPostExecute(Exception e) {
			
			if( e == null ) {			
				keepOnAppending.set( hasMore );
				try {
					// sync runs after keepOnAppending has been updated. Its exceptions are
					// reported and do not change that flag.
					sync();
				} catch (Exception e1) {
					CrashReportUtils.reportException(e1);
					e1.printStackTrace();
				}
				
			} else {
				keepOnAppending.set( onException(pendingView, e) );
			}
			
			// Clearing the field makes the next getView inflate a fresh more row with a new click
			// listener.
			pendingView = null;
			notifyDataSetChanged();
		}

	}
}
