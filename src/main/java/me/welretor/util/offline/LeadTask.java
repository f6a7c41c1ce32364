/*
 * Wraps the server call that creates one lead and reports the result synchronously on the calling
 * thread. The returned leads go to onSuccess and any exception goes to onTaskFailed, each together
 * with the original lead.
 */
package me.welretor.util.offline;

import android.util.Log;

import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.model.Lead;

public class LeadTask {
	public final Lead lead;

	public LeadTask(Lead lead) {
		this.lead = lead;
	}

	/*
	 * This method encapsulates the create lead from ServerAPI
	 */
	public void execute(TaskCallback callback) {
		try {
			List<Lead> leads = ServerApi.createLead(lead);
			callback.onSuccess(leads, lead);
		} catch (Exception e) {
			Log.e("CacheBound", "Execute Lead", e);

			callback.onTaskFailed(e, lead);
		}

	}
}
