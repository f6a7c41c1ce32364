/*
 * A captured lead: the person scanned, the capturing user, notes, the raw scanned data and local
 * sync bookkeeping. The Cursor constructor reads it from a database row, and
 * getContentValuesForLead writes it back. Times are stored in the row as epoch milliseconds but
 * kept in the object as ISO 8601 strings through ISO8601. The sync flags, retry count and next-try
 * stamp are transient, so Java serialization skips them and they persist only through the database
 * row.
 */
package me.welretor.api.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.util.Date;

import me.welretor.util.ISO8601;

public class Lead extends BaseModel {
	private static final long serialVersionUID = 2806026079474033263L;
	public static final int SCAN_SOURCE = 1;
	private String id;
	private LeadUser leadUser;
	private User user;
	private String notes;
	private String scannedData;
	private int scanType;
	private transient boolean isSynced;
	private transient boolean isSyncing;
	private transient long tryNextStamp;
	private int source;
	private String created;
	private String tempId;
	private transient int numberOFRetries;

	public Lead() {
	}

	/**
	 * Reads only the cursor's first row, by fixed column index, so these indexes must follow the
	 * query's column order. An empty cursor leaves every field at its default. The capturing user,
	 * notes and image URL are not read here.
	 */
	public Lead(Cursor c) {
		if (c.moveToFirst()) {
			// Both times go through iso(), so a stored 0 comes back as null.
			setCreated(iso(c, 15));
			setScannedData(c.getString(12));
			setTryNextStamp(c.getLong(16));
			setLeadId(c.getString(4));
			setSource(c.getInt(18));
			setScanType(c.getInt(17));
			// Any positive integer reads as true, which matches the 1 or 0 that
			// getContentValuesForLead writes.
			setSyncing(c.getInt(13) > 0);
			setSynced(c.getInt(6) > 0);
			setTempId(c.getString(14));
			setUpdated(iso(c, 3));
			setNumberOFRetries(c.getInt(19));
			LeadUser leadUser = new LeadUser();
			leadUser.setIdentifier(c.getString(5));
			leadUser.setFirstName(c.getString(1));
			leadUser.setLastName(c.getString(2));
			leadUser.setTitle(c.getString(8));
			leadUser.setCompany(c.getString(20));
			leadUser.setEmailAddress(c.getString(11));
			leadUser.setId(c.getInt(9));
			setLeadUser(leadUser);
		}
	}

	/** A time column, stored as epoch milliseconds (0 for none), in the ISO 8601 form the model keeps. */
	private static String iso(Cursor c, int column) {
		return c.getLong(column) == 0 ? null : ISO8601.fromDate(new Date(c.getLong(column)));
	}

	public String getLeadId() {
		return id;
	}

	public void setLeadId(String id) {
		this.id = id;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	/**
	 * Builds the row by column name. The LeadUser and capturer columns are put only when those
	 * objects are non-null; otherwise they are left out of the values rather than written as null.
	 */
	public static ContentValues getContentValuesForLead(Lead lead) {
		ContentValues cv = new ContentValues();
		if (lead.getLeadUser() != null) {
			cv.put("lead_first_name", lead.getLeadUser().getFirstName());
			cv.put("lead_last_name", lead.getLeadUser().getLastName());
			cv.put("lead_email", lead.getLeadUser().getEmailAddress());
			cv.put("lead_identifer", lead.getLeadUser().getIdentifier());
			cv.put("lead_user_id", lead.getLeadUser().getId());
			cv.put("lead_image_url", lead.getLeadUser().getImageUrl());
			cv.put("lead_title", lead.getLeadUser().getTitle());
			cv.put("lead_company", lead.getLeadUser().getCompany());
		}
		if (lead.getUser() != null) {
			cv.put("lead_capturer_id", lead.getUser().getId());
		}
		cv.put("lead_notes", lead.getNotes());
		cv.put("lead_scanned_data", lead.getScannedData());
		cv.put("lead_id", lead.getLeadId());
		// Reads the fields directly, so the transient sync state is stored here even though
		// serialization drops it.
		cv.put("lead_synced", lead.isSynced ? 1 : 0);
		cv.put("lead_is_syncing", lead.isSyncing ? 1 : 0);
		// Converts the ISO 8601 text to epoch milliseconds and writes 0 for null, the same
		// encoding iso() reads back. For example, a null updated becomes 0 and returns as null. If
		// parsing fails, the stack trace is printed and the column is left out.
		try {
			cv.put("lead_updated", lead.getUpdated() == null ? 0L
					: ISO8601.toDate(lead.getUpdated()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cv.put("lead_temp_id", lead.getTempId());
		try {
			cv.put("lead_scanned_at", lead.getCreated() == null ? 0L
					: ISO8601.toDate(lead.getCreated()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cv.put("lead_source", lead.source);
		cv.put("lead_scan_type", lead.scanType);
		cv.put("lead_sync_retries", lead.numberOFRetries);
		cv.put("lead_try_next_time", lead.tryNextStamp);
		return cv;
	}

	public LeadUser getLeadUser() {
		return leadUser;
	}

	public void setLeadUser(LeadUser leadUser) {
		this.leadUser = leadUser;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getScannedData() {
		return scannedData;
	}

	public void setScannedData(String scannedData) {
		this.scannedData = scannedData;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	@Override
	public String toString() {
		return "Lead [id=" + id + ", notes=" + notes + ", scannedData="
				+ scannedData + ", leadUser=" + leadUser + ", scanType="
				+ scanType + ", user=" + user + ", tryNextStamp="
				+ tryNextStamp + ", isSynced=" + isSynced + ", source = "
				+ source + " ," + "created = " + created + " temid = " + tempId
				+ "]";
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getTryNextStamp() {
		return tryNextStamp;
	}

	public void setTryNextStamp(long tryNextStamp) {
		this.tryNextStamp = tryNextStamp;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public boolean isSyncing() {
		return isSyncing;
	}

	public void setSyncing(boolean isSyncing) {
		this.isSyncing = isSyncing;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public int getNumberOFRetries() {
		return numberOFRetries;
	}

	public void setNumberOFRetries(int numberOFRetries) {
		this.numberOFRetries = numberOFRetries;
	}
}
