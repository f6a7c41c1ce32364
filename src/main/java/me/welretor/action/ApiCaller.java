/*
 * Runs one server request of type T on a background thread, with an optional progress dialog and
 * an optional success toast, and brings the result or a ResponseException back to the thread that
 * started it. doCall shows the dialog, posts a sticky not-completed event on EventBus and starts a
 * CallerThread. That thread calls the subclass's callApi, posts a completed event and, unless the
 * back key cancelled it, passes the result to onCallback or the error to onError through a
 * Handler. Subclasses supply callApi and may override onCallback, onError, onUserCancelation and
 * isDialogCancellable.
 */
package me.welretor.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiCallCompletedEvent;
import me.welretor.image.Utils;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.dialog.GuestModeLogoutAlertDialog;
import me.welretor.util.CrashReportUtils;

public abstract class ApiCaller<T>
{
	private static final boolean DEBUG = false;
	/** Contexto */
	private Context context;
	/** Nombre de la acción */
	private String actionName;
	/** Mensaje mostrado durante la llamada */
	private String beforeMessage;
	/** Mensaje mostrado despues de un llamado exitoso */
	private String afterMessage;
	/** Hilo usado para realizar el llamado */
	private CallerThread thread;
	/** Dialogo usado durante la espera de la respuesta */
	private ProgressDialog dialog;
	
	public ProgressDialog getDialog() {
		return dialog;
	}
	
	/**
	 * The dialog must be non-null. The one flag sets both back-key cancellation and touch-outside
	 * cancellation.
	 */
	public void setDialog(ProgressDialog dialog, boolean isCancellable) {
		this.dialog = dialog;
		this.dialog.setCancelable(isCancellable);
		this.dialog.setCanceledOnTouchOutside(isCancellable);
	}
	
	/**
	 * A resource id of 0 means no message. With no before-message, doCall shows no dialog, and
	 * with no after-message, onCallback shows no toast. For example, (ctx, "review", 0,
	 * R.string.review_added) shows nothing while running and only toasts on success.
	 */
	public ApiCaller(Context context, String actionName, int beforeMessage, int afterMessage) {
		this.context = context;
		this.actionName = actionName;
		this.beforeMessage = beforeMessage == 0? null : context.getString(beforeMessage);
		this.afterMessage = afterMessage == 0? null : context.getString(afterMessage);

	}
	
	public ApiCaller(Context context, String actionName, int beforeMessage, int afterMessage, boolean isRefreshItem) {
		this.context = context;
		this.actionName = actionName;
		this.beforeMessage = beforeMessage == 0? null : context.getString(beforeMessage);
		this.afterMessage = afterMessage == 0? null : context.getString(afterMessage);

	}
	
	
	/**
	 * Both messages stay null, so calls run with no dialog and no success toast.
	 */
	public ApiCaller(Context context, String actionName) {
		this.context = context;
		this.actionName = actionName;
	}
	
	public ApiCaller(Context context, String actionName, int beforeMessage) {
		this.context = context;
		this.actionName = actionName;
		this.beforeMessage = beforeMessage == 0? null : context.getString(beforeMessage);
	}
	
	/**
	 * A null string here has the same effect as resource id 0 in the other constructors.
	 */
	public ApiCaller(Context context, String actionName, String beforeMessage, String afterMessage) {
		this.context = context;
		this.actionName = actionName;
		this.beforeMessage = beforeMessage;
		this.afterMessage = afterMessage;
	}
	
	public Context getContext() {
		return context;
	}
	
    /**
     * doCall passes this value to setDialog when it creates the progress dialog.
     */
    protected boolean isDialogCancellable() {
        return true;
    }
    
	/**
	 * The args go unchanged to callApi and later to onCallback. This must run on a thread with a
	 * Looper, normally the UI thread, because CallerThread creates its Handler in its constructor,
	 * which runs here.
	 */
	@SuppressWarnings("deprecation")
	public void doCall(Object... args) {

		if (context instanceof BaseNavigationDrawerFragmentActivity)
			((BaseNavigationDrawerFragmentActivity)context).hideNetworkErrorFrame();
		
		// The sticky event with false marks the action as in progress. Subscribers that register
		// later still receive the latest event.
		EventBus.getDefault().postSticky(new ApiCallCompletedEvent(false, actionName));
		// The dialog appears only when there is a before-message and the context is an Activity
		// that is not finishing. Otherwise the call runs with no new dialog.
		if(beforeMessage != null && context != null && context instanceof Activity && !((Activity)context).isFinishing())
		{
			setDialog(ProgressDialog.show(context, "", beforeMessage, true), isDialogCancellable());
			
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back cancels the call. terminate clears isRunning so the result or error is
					// not posted, then the dialog closes and the cancellation hook runs.
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						thread.terminate();
						try
						{
						    dialog.dismiss();
						}
						catch(Exception ex)
						{
						    CrashReportUtils.reportException(ex);
						}
						onUserCancelation();
					}
					// Returning true for every key means the dialog consumes all key events, not
					// only back.
					return true;
				}
			});

		}
		
		// Each call gets a new thread in the shared field, so the back-key listener cancels
		// whichever call started last.
		thread = new CallerThread(args);
		thread.start();
	}
	
    /**
     * By default this only dismisses the dialog. Overrides should call super to keep that.
     */
    protected void onUserCancelation() {
        if(getDialog() != null)
        {
            getDialog().dismiss();
        }
    }
	
	/**
	 * This runs on the CallerThread, so it must not touch views. Only ResponseException is caught
	 * and routed to onError.
	 */
	protected abstract T callApi(Object... args) throws ResponseException;
	
	/**
	 * Runs on the Handler's thread after the dialog is dismissed.
	 */
	protected void onCallback(T result, Object... args) {
		if(afterMessage != null)
			Toast.makeText(context, afterMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Codes 115, 117 and 1400 log the user out. 1000 shows the network error frame, 2000 opens
	 * ProfileFillerActivity and 2001 shows the guest-mode dialog. Any other error shows its
	 * message as a long toast, unless the message contains "peer" in any case.
	 */
	protected void onError(ResponseException e) {
		// Session no longer valid: log out and return to onboarding
		if(e.getErrorCode() == 115 || e.getErrorCode() == 117 || e.getErrorCode() == 1400)
		{
			Utils.sendSuicideBroadcast(context);

			Intent intent = OnboardingFlowActivity.createIntent(context);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
            C2DMessaging.unregister(context);
            // Only an Activity context is marked logged out, starts onboarding and finishes. With
            // any other context, the broadcast, the unregistration and the toast still happen.
            if(context instanceof Activity)
            {
                ((WelreTorApplication) ((Activity)context).getApplication()).setLoggedOut(true);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
            Toast.makeText(context, R.string.session_expired_please_login_again_, Toast.LENGTH_LONG).show();
		}
		else if (e.getErrorCode() == 1000)
		{
			if (context instanceof BaseNavigationDrawerFragmentActivity)
				((BaseNavigationDrawerFragmentActivity)context).showNetworkErrorFrame();
		}
		else if(e.getErrorCode() == 2000)
		{
		    Intent intent = ProfileFillerActivity.createIntent(context);
		    context.startActivity(intent);
		}
		else if (e.getErrorCode() == 2001) {
		    GuestModeLogoutAlertDialog lockedDownDialog = new GuestModeLogoutAlertDialog(context);
		    lockedDownDialog.show();
		}
		else if(!e.getMessage().toLowerCase(Locale.US).contains("peer") && !(e.getErrorCode() == 1000))
		{
		    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/** Hilo que se usa para realizar el llamado al API */
	protected class CallerThread extends Thread
	{

		/**
		 * Built on the thread that constructs CallerThread, so posted runnables run there.
		 */
		private Handler handler;
		
		private Object[] args;
		
		/**
		 * True from construction until terminate or the end of run. The synchronized methods read
		 * and write it under the thread's monitor, so a cancel and a completion cannot interleave.
		 */
		private boolean isRunning;
		
		public CallerThread(Object... args) {
			handler = new Handler();
			isRunning = true;
			// The array is copied, so later changes to the caller's array don't reach callApi. The
			// elements themselves are shared.
			this.args = args.clone();
		}
		
		@Override
		public void run() {
			try {
				T result = callApi(args);
				onCallCallback(result, args);
			} catch (ResponseException e) {
			    CrashReportUtils.reportException(e);
				StringBuilder msg = new StringBuilder();
				
				msg.append("Handling ").append(actionName).append(" error ").append(e.getMessage());
				Log.w(getClass().getName(), msg.toString());
				
				onCallError(e);
			} finally {
				// Runs on every outcome, including an unchecked exception from callApi. A runnable
				// that was already posted still runs, because it does not recheck isRunning.
				terminateImpl();
			}
		}
		
		private synchronized void terminateImpl() {
			isRunning = false;
			interrupt();
		}
		/**
		 * Called from the back-key listener. It posts the completed event itself, and clearing
		 * isRunning stops onCallCallback and onCallError from posting to the handler.
		 */
		public synchronized void terminate() {
			EventBus.getDefault().postSticky(new ApiCallCompletedEvent(true, actionName));

			terminateImpl();
		}
		
		
		
		protected synchronized void onCallCallback(final T result, final Object... args) {
			// This is posted before the isRunning check, so a cancelled call posts a second
			// completed event when it finishes.
			EventBus.getDefault().postSticky(new ApiCallCompletedEvent(true, actionName));

			if(isRunning) {
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(getDialog() != null) {
							try
							{
							    getDialog().dismiss();
							} 
							catch(Exception ex) 
							{
							    CrashReportUtils.reportException(ex);
							    Log.d(getClass().getName(), "Error dismissing dialog!", ex);
							}
						}
						
						onCallback(result, args);
					}
					
				});
			}
		}

		protected synchronized void onCallError(final ResponseException e) {
			EventBus.getDefault().postSticky(new ApiCallCompletedEvent(true, actionName));

			if(isRunning) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						if(getDialog() != null) {
							try
							{
							    getDialog().dismiss();
							} 
							catch(Exception ex) 
							{
							    CrashReportUtils.reportException(ex);
							}
						}
						
						onError(e);
					}
					
				});
			}
		}
		
	}
}
