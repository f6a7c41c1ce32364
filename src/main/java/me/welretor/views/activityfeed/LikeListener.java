/*
 * Callback contract for reacting when a check-in is liked.
 */
package me.welretor.views.activityfeed;

import me.welretor.api.model.Checkin;

public interface LikeListener {

	void onLike(Checkin checkin);

}
