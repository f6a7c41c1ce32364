/*
 * Holds one filter option together with its group and the list it belongs to. It can be built
 * empty, from a database cursor row or through setters, and it turns back into a ContentValues row
 * for storage, along with a flag saying whether the filter is applied.
 */
package me.welretor.api.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Filter extends BaseModel {

	private static final long serialVersionUID = -5950414976356967472L;
	private String filterId;
	private String filterGroupId;
	private String name;
	private String filterGroupName;
	private String listId;
	
	public Filter() {}
	
	/**
	 * Reads columns 1 to 5 in order as id, group id, name, group name and list id, and skips
	 * column 0, so the cursor's projection must keep this order.
	 */
	public Filter(Cursor cursor) {
		this.setId(cursor.getString(1));
		this.filterGroupId = cursor.getString(2);
		this.name = cursor.getString(3);
		this.filterGroupName = cursor.getString(4);
		this.listId = cursor.getString(5);
	}

	public String getId() {
		return filterId;
	}

	public void setId(String id) {
		this.filterId = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilterGroupId() {
		return filterGroupId;
	}

	public void setFilterGroupId(String filterGroupId) {
		this.filterGroupId = filterGroupId;
	}

	public String getFilterGroupName() {
		return filterGroupName;
	}

	public void setFilterGroupName(String filterGroupName) {
		this.filterGroupName = filterGroupName;
	}

	
	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	/**
	 * _class and updated are not declared in this class and come from BaseModel.
	 */
	@Override
	public String toString() {
		return "Filter [name=" + name + ", filterGroupId=" + filterGroupId
				+ ", filterGroupName=" + filterGroupName + ", listId="
				+ listId + ", id=" + getId() + ", _class=" + _class + ", updated="
				+ updated + "]";
	}

	/**
	 * Keys are the storage column names, used exactly as they are spelled here; isFilterApplied is
	 * stored as given, with no check on its range.
	 */
	public ContentValues getContentValuesForFilters(int isFilterApplied) {
		final ContentValues cv = new ContentValues();
        cv.put("filter_id", this.filterId);
        cv.put("filter_name", this.name);
        cv.put("filter_group_id", this.filterGroupId);
        cv.put("filter_group_name", this.filterGroupName);
        cv.put("list_id", this.listId);
        cv.put("filer_is_applied", isFilterApplied);
		return cv;
	}
}
