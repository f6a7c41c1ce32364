package me.welretor.api.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A favorite linking a user or subject id to an item id, with a business and a display order used
 * by sortByDisplayOrder.
 */
public class UserFavorite {

	/** User/subject unique id. */
	private int userId;

	/** Item unique id. */
	private int itemId;

	/** Business for the current favorite. */
	private Business business;

	/** Display order by timing of the current item. */
	private int displayOrderByTiming;

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the itemId
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param itemId
	 *            the itemId to set
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return the business
	 */
	public Business getBusiness() {
		return business;
	}

	/**
	 * @param business
	 *            the business to set
	 */
	public void setBusiness(Business business) {
		this.business = business;
	}

	/**
	 * @return the displayOrderByTiming
	 */
	public int getDisplayOrderByTiming() {
		return displayOrderByTiming;
	}

	/**
	 * @param displayOrderByTiming
	 *            the displayOrderByTiming to set
	 */
	public void setDisplayOrderByTiming(int displayOrderByTiming) {
		this.displayOrderByTiming = displayOrderByTiming;
	}

	/**
	 * Search in the list if there is a favorite with the given item id.
	 * 
	 * @param listFavorites
	 *            List to inspect.
	 * @param aItemId
	 *            Item id to find.
	 * @return True if there is such a favorite in the list, false otherwise.
	 */
	public static boolean containsBusiness(List<UserFavorite> listFavorites,
			int aItemId) {
		// Matches on itemId only; the business object is not inspected. Stops at the first match.
		// An empty list gives false, and a null list throws NullPointerException.
		boolean retVal = false;
		for (UserFavorite userFavorite : listFavorites) {
			if (userFavorite.itemId == aItemId) {
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Sorts the list by the timing display order in ascending order.<br>
	 * The given list is modified.
	 * 
	 * @param listFavorites
	 *            {@link List} of {@link UserFavorite} to sort.
	 * @return The same list modified.
	 */
	public static List<UserFavorite> sortByDisplayOrder(
			List<UserFavorite> listFavorites) {
		// Sorts in place in ascending displayOrderByTiming and returns the same list instance, so
		// the argument and the result are one object. Collections.sort is stable, so favorites
		// with equal order keep their relative position.
		Collections.sort(listFavorites, new Comparator<UserFavorite>() {
			@Override
			public int compare(UserFavorite o1, UserFavorite o2) {
				return o1.getDisplayOrderByTiming() - o2.getDisplayOrderByTiming();
			}
		});
		return listFavorites;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}

		if (!(obj instanceof UserFavorite)) {
			return false;
		}

		UserFavorite aObj = (UserFavorite) obj;
		return ObjectUtils.isEqual(userId, aObj.userId)
				&& ObjectUtils.isEqual(itemId, aObj.itemId)
				&& ObjectUtils.isEqual(business, aObj.business)
				&& ObjectUtils.isEqual(displayOrderByTiming, aObj.displayOrderByTiming);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UserFavorite [");
		sb.append(" userId='").append(userId).append("'");
		sb.append(" itemId='").append(itemId).append("'");
		sb.append(" business='").append(business).append("'");
		sb.append(" displayOrderByTiming='").append(displayOrderByTiming).append("'");
		sb.append(" ]");
		return sb.toString();
	}

}
