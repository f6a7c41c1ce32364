package me.welretor.api.model;

import android.database.Cursor;

import java.io.Serializable;

import me.welretor.ui.itemlists.UtilCursor;

/**
 * A group users can join (people matching). checked is the local selection state of the group
 * list; the server does not send it.
 */
public class UserGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userGroupId;
    private String name;
    private boolean checked;

    public UserGroup() {
    }

    /**
     * Reads the cursor's current row, which must follow UtilCursor.IGroupsQuery.PROJECTION (the
     * group_id and group_name columns DDProvider.getContentValuesForGroups writes).
     */
    public UserGroup(Cursor cursor) {
        this.userGroupId = cursor.getLong(UtilCursor.IGroupsQuery.GROUP_ID);
        this.name = cursor.getString(UtilCursor.IGroupsQuery.GROUP_NAME);
    }

    public long getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(long userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "UserGroup [userGroupId=" + userGroupId + ", name=" + name + ", checked=" + checked + "]";
    }
}
