package me.welretor.api.model.activityfeed;

import java.io.Serializable;

/**
 * An action offered on an activity (rate, favorite, follow...), with the route it opens and
 * whether the current user has already taken it.
 */
public class CallToAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String route;
	private boolean hasCurrentUserPerformedAction;
	private CurrentUserAction currentUserAction;

	public String getTitle() {
		return title;
	}

	public String getRoute() {
		return route;
	}

	public boolean isHasCurrentUserPerformedAction() {
		return hasCurrentUserPerformedAction;
	}

	public void setHasCurrentUserPerformedAction(boolean hasCurrentUserPerformedAction) {
		this.hasCurrentUserPerformedAction = hasCurrentUserPerformedAction;
	}

	public CurrentUserAction getCurrentUserAction() {
		return currentUserAction;
	}

	public void setCurrentUserAction(CurrentUserAction currentUserAction) {
		this.currentUserAction = currentUserAction;
	}
}
