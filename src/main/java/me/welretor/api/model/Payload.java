/*
 * A notification payload holding a check-in id, a title and an alert text nested under an "aps"
 * object. The nested Aps is private, so callers never touch it. getAps returns the alert text
 * itself, with "" for a null or empty alert, and setAps copies only the alert from the given Aps
 * into this payload's own instance.
 */
package me.welretor.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class Payload implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps the JSON key "aps" to this field; the nested class maps "alert" the same way.
	 */
	@SerializedName("aps")	
	private Aps aps;

	private int checkInId;

	private String title;

	public String getAps() {

		return StringUtils.isEmpty(aps.getAlert()) ? "" : aps.getAlert();
	}

	public void setAps(Aps aps) {
		// Creates the holder on first use, so the copied alert has somewhere to go.
		if (this.aps == null) {
			this.aps = new Aps();
		}
		this.aps.setAlert("" + aps.getAlert());
	}

	public int getCheckinId() {
		return checkInId;
	}

	public void setCheckinId(int checkinId) {
		this.checkInId = checkinId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private static class Aps implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("alert")	
		private String alert;

		public String getAlert() {
			return alert;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}
	}
	
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Payload [");
		builder.append(" checkinId='").append(checkInId).append("'");
		// Handles a payload whose aps was never set.
		builder.append(" alert='").append(aps == null ? null : aps.getAlert()).append("'");
		builder.append(" title='").append(title).append("'");
		builder.append(" ]");
		return builder.toString();	
	}
}
