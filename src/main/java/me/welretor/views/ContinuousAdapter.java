/*
 * Appends up to two extra rows after the items of a wrapped ListAdapter. The first is an add row
 * inflated from addResource, which calls addNew or addNewItem depending on which flag is set. The
 * second is a load-more row inflated from moreResource, which calls appendData. The setters switch
 * these rows on or off. When both are present, the add row sits at the base count and the more row
 * right after it.
 */
package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter decorator that adds "add" and "Load More" items to the end of
 * the list view. The "more" item uses the layout resource provided when
 * instantiating this object.
 */
public abstract class ContinuousAdapter extends AdapterWrapper{

	private boolean hasMore;

	private int moreResource;

	private int addResource;

	private int searchResource;

	private boolean allowsAdd;

	private boolean allowsAddItem;

	/**
	 * @param adapter
	 *            the adapter to decorate
	 */
	public ContinuousAdapter(ListAdapter adapter, int moreResource,
			int addResource) {
		super(adapter);
		this.moreResource = moreResource;
		this.addResource = addResource;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;

	}

	public void setAllowsAdd(boolean allowsAdd) {
		this.allowsAdd = allowsAdd;

	}

	public void setAllowsAddItem(boolean allowsAddItem) {
		this.allowsAddItem = allowsAddItem;

	}

	/**
	 * Number of extra rows after the wrapped items, 0 to 2.
	 */
	private int calcMorePositions() {
		// Example: hasMore true and allowsAddItem true with allowsAdd false gives 2.
		int positions = 0;
		if (hasMore)
			positions++;
		if (allowsAdd)
			positions++;
		// allowsAddItem is counted only without allowsAdd, because both would occupy the same
		// position and getView gives allowsAdd priority.
		if (allowsAddItem && !allowsAdd)
			positions++;
		return positions;
	}

	@Override
	public int getCount() {
		// Recomputed from the flags on every call, so the row count follows the setters
		// immediately.
		return super.getCount() + calcMorePositions();
	}

	@Override
	public int getItemViewType(int position) {
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the extra rows are never recycled and
		// getView inflates them fresh each time.
		return position >= super.getCount() ? -1 : super
				.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Adds one type per extra row even though those rows report the ignore type.
		return super.getViewTypeCount() + calcMorePositions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Example with a base count of 10, allowsAdd and hasMore: position 10 is the add row and
		// 11 the more row.
		if (allowsAdd && position == super.getCount()) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(addResource, parent, false);
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addNew();
				}
			});
		} else if (allowsAddItem && position == super.getCount()) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(addResource, parent, false);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addNewItem();
				}
			});
		} else if (((allowsAdd || allowsAddItem) && hasMore && position == super
				.getCount() + 1)
				|| (!(allowsAdd || allowsAddItem) && hasMore && position == super
						.getCount())) {
			// Reached for the more row: at base + 1 when an add row comes before it, otherwise at
			// the base count itself.
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(moreResource, parent, false);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out
							.println("ContinuousAdapter.getView(...).new OnClickListener() {...}.onClick()");
					appendData();
				}
			});
		} else
			view = super.getView(position, convertView, parent);
		// Positions before the base count, and any position no branch matches, come from the
		// wrapped adapter.
		return view;
	}

	/**
	 * Invoked from the add row when allowsAddItem is set and allowsAdd is not.
	 */
	protected abstract void addNewItem();

	protected abstract void addNew();

	protected abstract void appendData();
}
