/*
 * Opens the review-writing screen for one item. The item travels as a serializable intent extra
 * and is handed to the fragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.api.model.Item;

/**
 * Activity that launches the {@link AddReviewFragment} into the root
 * container as the first-level activity.
 */
public class AddReviewActivity extends BaseNavigationDrawerFragmentActivity {

	private Item mItem;
	
	public static Intent createIntent(Context context, Item item) {
		Intent intent = new Intent(context, AddReviewActivity.class);
		intent.putExtra("ITEM", item);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The item is read before super.onCreate, so mItem is already set if onCreatePane runs
		// while the base class is being created.
		mItem = (Item) getIntent().getSerializableExtra("ITEM");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment onCreatePane() {
		return AddReviewFragment.createFragment(mItem);
	}

}
