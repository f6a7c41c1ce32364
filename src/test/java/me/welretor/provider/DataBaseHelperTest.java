/*
 * Writes rows into three tables, then raises the package's versionCode and opens the database
 * again, so the helper upgrades it. The lead row must survive the upgrade, and the topic and
 * check-in rows must be gone.
 */
package me.welretor.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache database across an app update (its schema version is the app's versionCode). */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Test
	public void anUpdateKeepsTheLeadsAndEmptiesEveryOtherTable() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DataBaseHelper installed = new DataBaseHelper(context);
		SQLiteDatabase db = installed.getWritableDatabase();
		db.insert("lead", null, values("lead_id", "L1", "lead_first_name", "Dev"));
		db.insert("topic", null, values("topic_id", "301", "name", "Agenda"));
		db.insert("checkin", null, values("checkin_id", "701", "tag", "global"));
		// Closes the first helper so the next one opens the database again and sees the new
		// version.
		installed.close();

		// The shadow's package info is changed in place, so the next DataBaseHelper reads a
		// versionCode one higher.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode++;
		SQLiteDatabase updated = new DataBaseHelper(context).getWritableDatabase();

		assertEquals(1, DatabaseUtils.queryNumEntries(updated, "lead"));
		assertEquals(0, DatabaseUtils.queryNumEntries(updated, "topic"));
		assertEquals(0, DatabaseUtils.queryNumEntries(updated, "checkin"));
	}

	/**
	 * Takes column and value pairs in turn. An odd count fails when it reads the missing value.
	 */
	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}
}
