package me.welretor.views;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Decorator base for list adapters: every call goes to the wrapped adapter, so a subclass only
 * overrides what it adds (for example extra rows after the wrapped ones). Changes reported by the
 * wrapped adapter are passed on to this adapter's observers.
 */
public class AdapterWrapper extends BaseAdapter {

	private final ListAdapter wrapped;

	public AdapterWrapper(ListAdapter wrapped) {
		super();
		this.wrapped = wrapped;

		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	protected ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	/**
	 * Positions past the wrapped rows (rows a subclass adds) have no item: null.
	 */
	@Override
	public Object getItem(int position) {
		if (position >= wrapped.getCount()) {
			return null;
		}
		return wrapped.getItem(position);
	}

	/**
	 * Positions past the wrapped rows have no id: -1.
	 */
	@Override
	public long getItemId(int position) {
		if (position >= wrapped.getCount()) {
			return -1;
		}
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapped.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	/**
	 * Rows a subclass adds after the wrapped ones are enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (position >= wrapped.getCount()) {
			return true;
		}
		return wrapped.isEnabled(position);
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
}
