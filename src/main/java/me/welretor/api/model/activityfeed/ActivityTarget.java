/*
 * Describes the target of an activity feed entry, either built empty and filled through setters or
 * read from the target_* columns of a stored activity row. Id, name, image, description and
 * dataType can be changed after construction. Fact, factType and itemType have no setters, so the
 * cursor constructor is the only place in this class that assigns them.
 */
package me.welretor.api.model.activityfeed;

import android.database.Cursor;

import java.io.Serializable;

import me.welretor.ui.itemlists.UtilCursor;

/**
 * What an activity is about: an item, a user or a badge (dataType tells which), with the fact
 * shown for it.
 */
public class ActivityTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String imageUrl;
	private String description;
	private String dataType;
	private String fact;
	private String factType;
	private String itemType;

	public ActivityTarget() {

	}

	/**
	 * Reads the target_* columns of an activity row that follows
	 * UtilCursor.IActivityQuery.PROJECTION (the columns ActivityFeedItem.getContentValues writes).
	 */
	public ActivityTarget(Cursor cursor) {
		// The indexes come from UtilCursor.IActivityQuery, so the order of these reads does not
		// matter.
		this.description = cursor.getString(UtilCursor.IActivityQuery.TARGET_DESCRIPTION);
		this.id = cursor.getInt(UtilCursor.IActivityQuery.TARGET_ID);
		this.imageUrl = cursor.getString(UtilCursor.IActivityQuery.TARGET_IMAGE_URL);
		this.name = cursor.getString(UtilCursor.IActivityQuery.TARGET_NAME);
		this.dataType = cursor.getString(UtilCursor.IActivityQuery.TARGET_DATA_TYPE);
		this.fact = cursor.getString(UtilCursor.IActivityQuery.TARGET_FACT);
		this.factType = cursor.getString(UtilCursor.IActivityQuery.TARGET_FACT_TYPE);
		this.itemType = cursor.getString(UtilCursor.IActivityQuery.TARGET_ITEM_TYPE);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getFact() {
		return fact;
	}

	public String getFactType() {
		return factType;
	}

	public String getItemType() {
		return itemType;
	}

	@Override
	public String toString() {
		// Logs only id, name and dataType; description, image and the fact fields are left out of
		// the text.
		return "ActivityTarget [id=" + id + ", name=" + name + ", dataType=" + dataType + "]";
	}
}
