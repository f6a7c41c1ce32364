package me.welretor.events;

/**
 * Carries the current LeadSyncStatus of the offline lead queue. NO_NETWORK is posted sticky, so a
 * screen opened later still sees that leads are waiting for the network.
 */
public class LeadSyncOverviewStatusEvent {

	public LeadSyncStatus status;

	public LeadSyncOverviewStatusEvent(LeadSyncStatus status) {
		this.status = status;
	}
}
