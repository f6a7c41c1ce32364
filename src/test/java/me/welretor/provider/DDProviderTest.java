/*
 * Writes rows through the ContentResolver the way the sync does and reads them back through the
 * URIs the screens' loaders use. Each list URI must return only its own rows. Each URI must also
 * report its table's MIME type, and an unknown path must be refused by query, insert and getType
 * alike. Two small helpers build the rows, and column reads a single projected column into a list
 * of strings.
 */
package me.welretor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.provider.DDProvider.BusinessTable;
import me.welretor.provider.DDProvider.CheckinsTable;
import me.welretor.provider.DDProvider.UserTable;

/** DDProvider's URIs as the sync writes them and the screens' loaders read them. */
@RunWith(RobolectricTestRunner.class)
public class DDProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	@Test
	public void eachListUriReadsItsOwnRows() {
		// one check-in stored under each tag, as a single check-in is synced, and a second one
		// in the global feed only
		for (String tag : new String[] {"global", "friend", "101", "411"}) {
			// Check-in 701 is stored four times, once under each tag, so each list URI below has
			// its own copy to find.
			resolver.insert(CheckinsTable.CONTENT_URI, checkin(701, tag));
		}
		resolver.insert(CheckinsTable.CONTENT_URI, checkin(702, "global"));
		// a list row of topic 302 and the partial row a check-in leaves for its item
		ContentValues listed = item(412, 302);
		// Topic 302 gets a full list row for item 412 through its topic URI.
		resolver.insert(BusinessTable.buildGetByTopicUri("302"), listed);
		ContentValues partial = item(411, 302);
		// Item 411 is also in topic 302 but is marked incomplete. Neither URI may return it.
		partial.put("complete", false);
		resolver.insert(BusinessTable.buildItemUri("411"), partial);

		// The plain list returns 701 once, even though it was stored under four tags, and then
		// 702. The rows come sorted by check-in id, so the order is fixed.
		assertEquals(Arrays.asList("701", "702"), ids(CheckinsTable.CONTENT_URI));
		// Friends, user 101 and item 411 each read the copy stored under the matching tag: friend,
		// 101 and 411.
		assertEquals(Arrays.asList("701"), ids(CheckinsTable.buildCheckinByFriends()));
		assertEquals(Arrays.asList("701"), ids(CheckinsTable.buildCheckinsByUserId("101")));
		assertEquals(Arrays.asList("701"), ids(CheckinsTable.buildCheckinsByItemId("411")));
		assertEquals(Arrays.asList("702"), ids(CheckinsTable.buildbyCheckinId("702")));
		// Business queries pass no sort order. The topic list holds only the complete row 412, and
		// the item URI of the incomplete 411 returns no rows.
		assertEquals(Arrays.asList("412"), column(BusinessTable.buildGetByTopicUri("302"), "businesses.item_id", null));
		assertEquals(Arrays.asList(), column(BusinessTable.buildItemUri("411"), "businesses.item_id", null));
	}

	@Test
	public void eachUriHasTheTypeOfItsTableAndAnUnknownUriIsRefused() {
		assertEquals(context.getString(R.string.provider_businesses_mimeType_dir), resolver.getType(BusinessTable.buildGetByTopicUri("301")));
		assertEquals(context.getString(R.string.provider_businesses_mimeType_item), resolver.getType(BusinessTable.buildItemUri("401")));
		assertEquals(context.getString(R.string.provider_checkin_mimeType_dir), resolver.getType(CheckinsTable.buildCheckinByFriends()));
		assertEquals(context.getString(R.string.provider_checkin_mimeType_item), resolver.getType(CheckinsTable.buildbyCheckinId("701")));
		assertEquals(context.getString(R.string.provider_users_mimeType_item), resolver.getType(UserTable.buildUserListApi(Arrays.asList(101, 102))));

		// A path under the provider's base URI that no pattern matches.
		Uri unknown = CheckinsTable.BASE_CONTENT_URI.buildUpon().appendPath("nowhere").build();
		try {
			// An unknown URI fails differently by operation: query throws
			// IllegalArgumentException, while insert and getType throw
			// UnsupportedOperationException.
			resolver.query(unknown, new String[] {"_id"}, null, null, null);
			fail("an unknown uri was queried");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(unknown, new ContentValues());
			fail("an unknown uri took a row");
		} catch (UnsupportedOperationException expected) {
		}
		try {
			resolver.getType(unknown);
			fail("an unknown uri has a type");
		} catch (UnsupportedOperationException expected) {
		}
	}

	/**
	 * Every check-in points at business 411 and user 101. Only the id and the tag change.
	 */
	private static ContentValues checkin(int checkinId, String tag) {
		ContentValues values = new ContentValues();
		values.put("checkin_id", checkinId);
		values.put("tag", tag);
		values.put("business_id", 411);
		values.put("user_id", 101);
		return values;
	}

	private static ContentValues item(int itemId, int topicId) {
		ContentValues values = new ContentValues();
		values.put("item_id", itemId);
		values.put("topic_id", topicId);
		values.put("name", "Item " + itemId);
		return values;
	}

	/**
	 * Check-in ids, sorted by CHECKIN_ID so the expected lists can be written in order.
	 */
	private List<String> ids(Uri uri) {
		return column(uri, "checkin.checkin_id", CheckinsTable.CHECKIN_ID);
	}

	/**
	 * Reads the first column of every row as a string and closes the cursor. An empty result gives
	 * an empty list.
	 */
	private List<String> column(Uri uri, String column, String sortOrder) {
		Cursor cursor = resolver.query(uri, new String[] {column}, null, null, sortOrder);
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}
}
