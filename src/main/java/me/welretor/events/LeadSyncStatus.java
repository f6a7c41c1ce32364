package me.welretor.events;

/**
 * Overall state of the offline lead queue, as reported by CacheBoundService.
 */
public enum LeadSyncStatus {
	SYNCING,
	NO_NETWORK,
	NOTHING_TO_SYNC
}
