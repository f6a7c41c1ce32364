package me.welretor.util.offline;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.Lead;
import me.welretor.api.services.ResponseException;
import me.welretor.events.LeadSyncOverviewStatusEvent;
import me.welretor.events.LeadSyncStatus;

/**
 * Syncs queued leads one at a time on the IntentService worker thread. LeadTask.execute calls back
 * synchronously, so isRuning is already set by the callback when the loop peeks again.
 */
public class CacheBoundService extends IntentService implements TaskCallback {
	private static final String TAG = "CacheBoundService";
	private static final long ONE_MIN = 1000 * 60;
	private boolean isRuning;
	private LeadTaskQueueHelper leadTaskQueue;
	private NetworkConnectivityManager connectivityManager;
	private Handler handler;
	public final static int HANDLER_KEY = 102;
	private boolean isSleeping = false;
	private Object lock = new Object();

	public CacheBoundService() {
		super("CacheBoundService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		leadTaskQueue = WelreTorApplication.getInstance()
				.provideLeadTaskQueue();
		connectivityManager = WelreTorApplication.getInstance()
				.getConnectivityManager();
		executeNext();

	}

	/*
	 * This method retrieves all the leads from the queue and decides to execute
	 * them or wait depending on the number of times it has tried, the duration
	 * passed is calculated using exponential back off logic
	 */
	private void executeNext() {
		// After a success the lead has been removed. After an ordinary failure it stays at the
		// head with a later tryNextStamp, so the loop sleeps. A network failure leaves isRuning
		// true, which ends the loop.
		if (StateManager.isLoggedIn(WelreTorApplication.getInstance())
				&& !isRuning) {
			Lead nextLeadToExecute = leadTaskQueue.peek();
			while (nextLeadToExecute != null
					&& nextLeadToExecute.getTempId() != null && !isRuning) {
				if (nextLeadToExecute.getTryNextStamp() <= System.currentTimeMillis()) {
					// retry now

					syncLead(nextLeadToExecute);

				} else {// wait until the next try time, then retry
					try {
						isSleeping = true;
						// Blocks the worker thread for the remaining wait. If interrupted, the
						// sync is attempted immediately.
						Thread.sleep(Math.max(0, nextLeadToExecute.getTryNextStamp()
								- System.currentTimeMillis()));
						isSleeping = false;
						syncLead(nextLeadToExecute);

					} catch (InterruptedException e) {
						isSleeping = false;
						e.printStackTrace();
						syncLead(nextLeadToExecute);
					}

				}

				nextLeadToExecute = leadTaskQueue.peek();
			}
			// NOTHING_TO_SYNC is posted only when the queue is empty or the head has no temp id. A
			// loop stopped by isRuning posts nothing.
			if (nextLeadToExecute == null
					|| nextLeadToExecute.getTempId() == null) {
				EventBus.getDefault().post(
						new LeadSyncOverviewStatusEvent(
								LeadSyncStatus.NOTHING_TO_SYNC));
			}
		}
	}

	private void syncLead(Lead nextLeadToExecute) {
		// The following statement to update user interface when a lead is being
		// synced
		EventBus.getDefault().post(
				new LeadSyncOverviewStatusEvent(LeadSyncStatus.SYNCING));
		// This clears any sticky event, such as an earlier NO_NETWORK. The SYNCING event itself is
		// posted non-sticky.
		EventBus.getDefault().removeStickyEvent(
				LeadSyncOverviewStatusEvent.class);
		LeadTask leadTask = new LeadTask(nextLeadToExecute);
		nextLeadToExecute.setSynced(false);
		nextLeadToExecute.setSyncing(true);
		updateLeadInDb(nextLeadToExecute);
		isRuning = true;
		leadTask.execute(CacheBoundService.this);
	}

	public boolean isRunning() {
		return this.isRuning;
	}

	public void setRunning(boolean isRunning) {
		this.isRuning = isRunning;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Callback that will be executed if the served task by the service is
	// executed successfully

	@Override
	public void onSuccess(Object obj, Object cacheObject) {
		Lead cacheLead = (Lead) cacheObject;
		// The first element of the server's list is taken as the created lead. An empty list
		// throws here, and LeadTask routes that exception to onTaskFailed.
		Lead lead = ((List<Lead>) obj).get(0);
		lead.setSynced(true);
		// The cached temp id is copied so that the update matches the local row by lead_temp_id.
		lead.setTempId(cacheLead.getTempId());
		updateLeadInDb(lead);
		leadTaskQueue.remove(lead);
		isRuning = false;
	}

	@Override
	public void onTaskFailed(Exception exception, Object obj) {
		Log.d("CacheBound", "Here at onTaskfailed");
		Lead lead = (Lead) obj;
		// Any failure other than an unreachable network is retried later with back off.
		if (exception instanceof ResponseException
				&& ((ResponseException) exception).getErrorCode() == 1000 // network
																			// unreachable
				) {

			// isRuning stays true so that executeNext stops until the network returns.
			isRuning = true;
			startMonitoringNetwork();
			EventBus.getDefault().postSticky(
					new LeadSyncOverviewStatusEvent(
							LeadSyncStatus.NO_NETWORK));
			lead.setSynced(false);
			lead.setSyncing(false);
			updateLeadInDb(lead);
		} else {
			isRuning = false;
			lead.setNumberOFRetries(lead.getNumberOFRetries() + 1);
			lead.setTryNextStamp(System.currentTimeMillis()
					+ retryDelay(lead.getNumberOFRetries()));
			lead.setSynced(false);
			lead.setSyncing(false);
			updateLeadInDb(lead);
		}

	}

	// Exponential back off logic
	private long retryDelay(int numberOFRetries) {
		// Delays in minutes for retries 1 to 5 are 2, 4, 8, 16 and 32. Above 5 the delay is fixed
		// at 30 minutes.
		return (numberOFRetries > 5) ? ONE_MIN * 30 : (long) (ONE_MIN * Math
				.pow(2, numberOFRetries));
	}

	/**
	 * The handler is created once and re-registered on each call. On receiving HANDLER_KEY with a
	 * CONNECTED state, it only unregisters itself and logs.
	 */
	private void startMonitoringNetwork() {
		if (handler == null) {
			handler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					boolean handlerMessage = false;
					if (msg.what == HANDLER_KEY) {
						if (connectivityManager.getNetworkState() == NetworkConnectivityManager.State.CONNECTED) {

							connectivityManager.unregisterHandler(handler);
							Log.i("Offline", "network connected");
						}
						handlerMessage = true;
					}

					return handlerMessage;
				}

			});
			connectivityManager.registerHandler(handler, HANDLER_KEY);
			connectivityManager.startListening(WelreTorApplication
					.getInstance());
		} else {
			connectivityManager.registerHandler(handler, HANDLER_KEY);
			connectivityManager.startListening(WelreTorApplication
					.getInstance());
		}
	}

	// Update the lead row through the content provider in the background
	private void updateLeadInDb(Lead lead) {
		// Runs as an AsyncTask, so the database write happens after this method returns.
		new LeadContentProviderAction(CacheBoundService.this,
				LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE)
				.execute(lead);
	}

	public boolean isSleeping() {
		return this.isSleeping;
	}

	public void setSleeping(boolean isSleeping) {
		this.isSleeping = isSleeping;
	}

}
