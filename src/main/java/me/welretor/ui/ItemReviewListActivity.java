/*
 * Hosts an ItemReviewListFragment for one item. createIntent stores the Item in the extras under
 * the fragment's ITEM key, and onCreatePane reads it back to build the pane.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.api.model.Item;

public class ItemReviewListActivity extends BaseNavigationDrawerFragmentActivity {

	public static Intent createIntent(Context context, Item item) {
		Intent intent = new Intent(context, ItemReviewListActivity.class);
		intent.putExtra(ItemReviewListFragment.ITEM, item);
		return intent;
	}

	@Override
	protected Fragment onCreatePane() {
		Item item = (Item)getIntent().getExtras().getSerializable(ItemReviewListFragment.ITEM);
		return ItemReviewListFragment.createFragment(item);
	}

}
