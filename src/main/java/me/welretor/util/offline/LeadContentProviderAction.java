/*
 * Runs one lead operation on a background thread, chosen at construction. INSERT, the default,
 * hands the first lead to the shared lead task queue. UPDATE writes the lead through the content
 * provider. DELETE removes synced rows from the lead table.
 */
package me.welretor.util.offline;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.Lead;
import me.welretor.provider.DDProvider;

public class LeadContentProviderAction extends
		AsyncTask<Lead, Void, Void> {
	private Context context;
	private LeadTaskQueueHelper queue;
	
	
	public enum LeadContentProviderActionOperations{
		INSERT,DELETE,UPDATE
	}
	private LeadContentProviderActionOperations mOperation=LeadContentProviderActionOperations.INSERT;
	
	public LeadContentProviderAction(Context context) {
		this.context = context;
		queue = WelreTorApplication.getInstance().provideLeadTaskQueue();
	}
	
	public LeadContentProviderAction(Context context,LeadContentProviderActionOperations operation){
		this(context);
		mOperation=operation;
	}

	@Override
	protected Void doInBackground(Lead... params) {
		switch(mOperation){
		case INSERT:
			queue.add(params[0]);
			break;
		case UPDATE:
			Uri uri = DDProvider.LeadTable.buildLeadFortempId(""+params[0].getTempId());
			int rowsupdated = context.getContentResolver().update(uri,
					Lead.getContentValuesForLead(params[0]),
					"lead_temp_id = ? and lead_synced = 0 " , new String[]{""+params[0].getTempId()});
			Log.d("Offline",""+"temp id "+params[0].getTempId());
			Log.d("Offline",""+"number of rows updated are "+rowsupdated);
			// Notifies observers of the lead's URI so that views showing it can reload.
			context.getContentResolver().notifyChange(uri, null);
			break;
		case DELETE:
			// Ignores the lead that was passed in and deletes every row whose lead_synced is 1.
			int delete=context.getContentResolver().delete(DDProvider.LeadTable.CONTENT_URI, "lead_synced=1", null);
			Log.d("Offline",""+"delete "+delete);
			break;
		}
		return null;
	}

}
