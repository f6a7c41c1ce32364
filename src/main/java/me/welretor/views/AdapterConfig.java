package me.welretor.views;

import android.database.Cursor;

/**
 * Settings that list fragments pass to their sectioned adapters after creating them. The adapter
 * applies them the next time it computes its section headers.
 */
public interface AdapterConfig {

	/**
	 * List position to scroll to when the data is loaded: the first session that has not ended
	 * yet in an agenda list, 0 otherwise.
	 */
	public int getTimeScrollIndex();

	public void setTimeScrollIndex(int timeScrollIndex);

	/**
	 * The rows are users; agenda grouping by date never applies to them.
	 */
	public void setIsUser(boolean isUser);

	/**
	 * True shows the whole group value as the header, false only its first letter.
	 */
	public void setIsFullHeaderText(boolean isFullHeaderText);

	/**
	 * True groups the rows by the day of their start time instead of the group column.
	 */
	public void setAgenda(boolean isAgenda);

	/**
	 * True keeps the headers even when the rows carry a display order (favorites are grouped by
	 * topic whatever order each topic uses).
	 */
	public void setFavorite(boolean isFavorite);

	/**
	 * Rebuilds the section headers from the rows of the cursor.
	 */
	public void calculateSectionHeaders(Cursor cursor);
}
