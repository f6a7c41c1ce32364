/*
 * Hosts ItemsDetailsTabFragment for one item. The item id comes from the ITEM_ID string extra or,
 * when that is blank, from the last path segment of the intent's data URI, so the screen can also
 * be opened by URI. The optional activity_id extra is passed through unchanged, and is null when
 * the shorter builder was used.
 */
package me.welretor.ui.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ItemsDetailsTabFragment;

import org.apache.commons.lang.StringUtils;

public class ItemDetailsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createItemDetailsIntent(int itemID, Context context) {
        final Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
        // Concatenation turns the int into a string, for example 7 becomes "7", so readers must
        // use getStringExtra.
        intent.putExtra("ITEM_ID", itemID + "");
        return intent;
    }

    public static Intent createItemDetailsIntent(int itemID, Context context, String id) {
        final Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
        intent.putExtra("ITEM_ID", itemID + "");
        intent.putExtra("activity_id", id);
        return intent;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    

    }

    @Override
    protected Fragment onCreatePane() {
        String itemID = getIntent().getStringExtra("ITEM_ID");
        // isBlank treats null, empty and whitespace-only strings alike, so any of them falls back
        // to the URI.
        if(StringUtils.isBlank(itemID)) {
            itemID = getIntent().getData().getLastPathSegment();
        }
        String id = getIntent().getStringExtra("activity_id");
        ItemsDetailsTabFragment fragment = ItemsDetailsTabFragment.createInstance(itemID,id);
        return fragment;
    }

}
