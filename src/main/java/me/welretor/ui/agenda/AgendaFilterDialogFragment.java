/*
 * Shows a dialog where the user turns session tracks and filters of one agenda list on or off, and
 * saves those choices. A loader supplies the wrappers, and an adapter shows them as rows under
 * header rows. Row clicks and the Clear button change each wrapper's applied flag and record the
 * wrapper in a pending-change map. Apply hands that map to a background task, which writes the
 * flags through the content provider in one batch, notifies the agenda and filter-status URIs,
 * reports to the target fragment and dismisses. The list, the adapter rows and the change map all
 * hold the same wrapper objects, so a change made in one place shows in the others.
 */
package me.welretor.ui.agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.model.SessionFilterViewWrapper;
import me.welretor.provider.DDProvider;
import me.welretor.ui.loader.SessionFilterWrapperLoader;
import me.welretor.ui.util.UIUtils;

public class AgendaFilterDialogFragment extends SherlockDialogFragment implements LoaderManager.LoaderCallbacks<List<SessionFilterViewWrapper>>{
	/**
	 * Because restartLoader is called with this id, each time the dialog is built the old loader's
	 * data is dropped and the list loads again.
	 */
	private final int AGENDA_LIST_FILTER_DIALOG_LOADER_ID = 1;
	private static final String LIST_ID = "ListId";
	
	// Variables
	private ListView mListView;
	/**
	 * Read from the arguments in onCreateDialog before the loader starts, since both the loader
	 * and the notification URIs depend on it.
	 */
	private String mListId;
	
	
	/**
	 * Starts empty, so pressing Clear before loading finishes changes nothing. The adapter sorts
	 * this same list in place once it arrives.
	 */
	private List<SessionFilterViewWrapper> mSessionFilterList = new ArrayList<SessionFilterViewWrapper>();
	/**
	 * Holds pending changes keyed by a type prefix plus id, so a row toggled several times is
	 * written once with its last state. For example, session track "7" turned on and then off
	 * leaves one entry, "session7", with applied false. Rows that were never touched are not
	 * written.
	 */
	private HashMap<String, SessionFilterViewWrapper> mChangedSessionFilterWrapperList = new HashMap<String, SessionFilterViewWrapper>();
	
	/**
	 * Stores the list id in the fragment arguments, so it survives when the system re-creates the
	 * fragment.
	 */
	public static AgendaFilterDialogFragment createInstance(String listId) {
		AgendaFilterDialogFragment f = new AgendaFilterDialogFragment();
		
		Bundle args = new Bundle();
		args.putString(LIST_ID, listId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Get params from Fragment arguments
		mListId = getArguments().getString(LIST_ID);
		if (mListId == null) {
			Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			dismiss();
		}
		
		
		View view = inflater.inflate(R.layout.agenda_filter, null); 
		view.findViewById(R.id.agenda_filter_title_divider).setBackgroundColor(UIUtils.getPrimaryColor(getActivity()));
		// UI
		mListView = (ListView)view.findViewById(R.id.agenda_filter_list);
		
		// initialize Loader
		getLoaderManager().restartLoader(AGENDA_LIST_FILTER_DIALOG_LOADER_ID, null, this);
		
		// No listener is set here. onStart replaces the button's click handler, so Clear does not
		// close the dialog.
		builder.setNegativeButton(R.string.clear, null);
		// AlertDialog dismisses itself after this runs, while the background save it starts goes
		// on.
		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				keepFilterState();
			}
		});
		
		builder.setView(view);
		
		Dialog dialog = builder.create();
		// A touch outside the dialog does not close it, but Back still cancels it. Cancelling
		// never calls keepFilterState, so pending changes are dropped.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The dialog's buttons exist only once the dialog is shown, which is why the Clear handler
		// is attached here and not in onCreateDialog.
		final AlertDialog dialog = (AlertDialog) getDialog();
		
		if (dialog != null) {
			Button clearFilters = (Button) dialog.getButton(Dialog.BUTTON_NEGATIVE);
			clearFilters.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearFilterAppliedState();
					// Every wrapper's applied flag is now off, so each bound row is drawn
					// unchecked. invalidateViews() then rebinds the visible rows so their checkboxes
					// show this.
					ListView list = (ListView) dialog.findViewById(R.id.agenda_filter_list);
					list.invalidateViews();
				}
			});
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Loader Callback Methods
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
    public Loader<List<SessionFilterViewWrapper>> onCreateLoader(int id, Bundle args) {
        return new SessionFilterWrapperLoader(getActivity(), mListId);
    }

	@Override
	public void onLoadFinished(Loader<List<SessionFilterViewWrapper>> loader, List<SessionFilterViewWrapper> data) {
		// Kept so that Clear can reach every wrapper, not just the rows on screen.
		mSessionFilterList = data;
		mListView.setAdapter(new AgendaFilterListAdapter(getActivity(), data));
	}

	@Override
	public void onLoaderReset(Loader<List<SessionFilterViewWrapper>> loader) {
		mListView.setAdapter(null);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Internal Helper Methods
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void clearFilterAppliedState() {
	    // Each wrapper is logged even if it was already off, so after Clear, Apply writes every
	    // item.
	    for (SessionFilterViewWrapper sessionFilterViewWrapper : mSessionFilterList) {
	        sessionFilterViewWrapper.setApplied(false);
	        logChange(sessionFilterViewWrapper);
	    }
	}
	
	private void logChange(SessionFilterViewWrapper sessionFilterViewWrapper) {
	    // The prefix keeps a filter and a session track with the same id from replacing each other
	    // in the change map. Any type other than FILTER gets "session".
	    String type = "filter";
	    if (sessionFilterViewWrapper.getType() == SessionFilterViewWrapper.Type.FILTER) {
	        type = "filter";
	    } else {
	        type = "session";
	    }
	    
	    mChangedSessionFilterWrapperList.put(type + sessionFilterViewWrapper.getId(), sessionFilterViewWrapper);
	}
	
	private void keepFilterState() {
	    new PersistSessionFilterTask().execute(mChangedSessionFilterWrapperList);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Inner Process Classes
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private class PersistSessionFilterTask extends AsyncTask<HashMap<String, SessionFilterViewWrapper>, Void, Void> {
        /**
         * Set on the background thread and read in onPostExecute, which runs only after
         * doInBackground has returned.
         */
        private boolean mFailed = false;

        @Override
        protected Void doInBackground(HashMap<String, SessionFilterViewWrapper>... params) {
            ContentResolver mContentResolver = WelreTorApplication.getInstance().getContentResolver();   
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            HashMap<String, SessionFilterViewWrapper> sessionFilterViewWrappers = params[0]; 

            if (sessionFilterViewWrappers != null) {
                for (SessionFilterViewWrapper sessionFilterViewWrapper : sessionFilterViewWrappers.values()) {
                    // Session tracks update the session-track table. Any other type updates the
                    // filter table. Each operation targets the row's URI, selects it by id, and
                    // stores applied as 1 or 0.
                    if (sessionFilterViewWrapper.getType() == SessionFilterViewWrapper.Type.SESSION_TRACK) {
                        ContentProviderOperation sessionTrackOperation = ContentProviderOperation
                            .newUpdate(DDProvider.SessionTracksTable.buildBySessionTrackByID(sessionFilterViewWrapper.getId()))
                            .withSelection("session_track_id = ?", new String[] { sessionFilterViewWrapper.getId() })
                            .withValue("session_track_is_applied", sessionFilterViewWrapper.isApplied() ? 1 : 0)
                            .build();
                        batch.add(sessionTrackOperation);
                    } else {
                        ContentProviderOperation filterOperation = ContentProviderOperation
                            .newUpdate(DDProvider.FilterTable.buildFilterById(sessionFilterViewWrapper.getId()))
                            .withSelection("filter_id = ?", new String[] { sessionFilterViewWrapper.getId() })
                            .withValue("filer_is_applied", sessionFilterViewWrapper.isApplied() ? 1 : 0)
                            .build();
                        batch.add(filterOperation);
                    }
                }
                
                // The authority string comes from resources, so a missing string raises
                // NotFoundException. Because the notifications come after applyBatch, they are
                // skipped if any of the caught exceptions is thrown.
                try {
                    // Update tracks/filters
                    mContentResolver.applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), batch);
                    
                    // Notify correct single session track/s taking into account new track/filter status
                    mContentResolver.notifyChange(DDProvider.BusinessTable.buildAgendaUri(mListId, new Date(), new Date()), null);
                    
                    // Notify filter status change to reset the filter icon color
                    mContentResolver.notifyChange(DDProvider.BusinessTable.buildAgendaFilterStatusUri(mListId), null);
                    
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mFailed = true;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    mFailed = true;
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                    mFailed = true;
                }                
            }
            // If the map is null, nothing is written and mFailed stays false, so the caller still
            // gets RESULT_OK.
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Uses request code 100 with an empty intent. The result is RESULT_CANCELED only when
            // the batch or a resource lookup failed.
            getTargetFragment().onActivityResult(100, mFailed ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
            dismiss();
        }
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Inner Classes
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private class AgendaFilterListAdapter extends ArrayAdapter<SessionFilterWrapperLoader> {
		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_FILTER = 1;
		
		private ArrayList<Object> mObjects;
		private Context mContext;
		private List<SessionFilterViewWrapper> filterViewWrappers;
		
		public AgendaFilterListAdapter(Context context, List<SessionFilterViewWrapper> objects) {
			super(context, 0);
			mContext = context;
			mObjects = new ArrayList<Object>();
			filterViewWrappers = objects;
			createFilterList();
		}
		
		/**
		 * Collections.sort is stable, so items keep the loader's order within each type. A filter
		 * gets a group header whenever its group name differs, ignoring case, from the one before
		 * it. For example, groups A, a, B give "A", f1, f2, "B", f3. A group that reappears after
		 * another group gets a second header.
		 */
		private void createFilterList() {
			// Sort filter and session tracks
			Collections.sort(filterViewWrappers, new Comparator<SessionFilterViewWrapper>() {
				@Override
				public int compare(SessionFilterViewWrapper lhs, SessionFilterViewWrapper rhs) {
					return lhs.getType().compareTo(rhs.getType());
				}
			});
			  
			boolean isSessionHeaderAdded = false;
			String previous = "";
			for (SessionFilterViewWrapper sessionFilterViewWrapper : filterViewWrappers) {
				SessionFilterViewWrapper.Type type = SessionFilterViewWrapper.Type.values()[sessionFilterViewWrapper.getType().ordinal()];
				if (type == SessionFilterViewWrapper.Type.SESSION_TRACK) {
					// Add session header if needed
					if (!isSessionHeaderAdded) {
						// Only one header is added, before the first session track.
						mObjects.add(getString(R.string.session_tracks));
						isSessionHeaderAdded = true;
					}
					// Add filter details
					mObjects.add(sessionFilterViewWrapper);
				} else {
					// Add new filter group if needed
					String filterGroupName = sessionFilterViewWrapper.getFilterGroupName();
					if (!filterGroupName.equalsIgnoreCase(previous)) {
						mObjects.add(filterGroupName);
						previous = filterGroupName;
					}
					
					// Add filter details
					mObjects.add(sessionFilterViewWrapper);
				}
			}
		}
		
		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled header views apart from recycled filter rows, so
			// getHeaderView can cast convertView to TextView.
			return 2;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public int getItemViewType(int position) {
			Object object = mObjects.get(position);
			// Strings added in createFilterList are the headers. Every other entry is a wrapper.
			return (object instanceof String) ? VIEW_TYPE_HEADER : VIEW_TYPE_FILTER;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			return (viewType == VIEW_TYPE_HEADER) ? getHeaderView(position, convertView) : getFilterView(position, convertView); 
		}

		
		private View getHeaderView(int position, View convertView) {
			View view = convertView;
			
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.agenda_filter_header, null);
			}

			String headerText = (String)mObjects.get(position);
			((TextView) view).setText(headerText);
			view.setClickable(false);
			return view;
		}
		
		private View getFilterView(int position, View convertView) {
			final SessionFilterViewWrapper sessionFilterViewWrapper = (SessionFilterViewWrapper)mObjects.get(position);
			View view = convertView;
			
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.filter_item, null);
			}
			
			View filterColorIndicator = view.findViewById(R.id.filter_item_colorcode);
			TextView filterName = (TextView) view.findViewById(R.id.filter_item_name);
			final CheckBox filterCheckBox = (CheckBox) view.findViewById(R.id.filter_item_switch);
			// Set from the wrapper on every bind, because a recycled view still shows the checkbox
			// state of its previous row.
			filterCheckBox.setChecked(sessionFilterViewWrapper.isApplied());
			// The listener is replaced on each bind, so it always refers to the wrapper now shown
			// in this view.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox is toggled first, and its new state is copied into the wrapper,
					// so the row on screen and the saved flag stay the same.
					filterCheckBox.toggle();
					
					if (filterCheckBox.isChecked()) {
					    sessionFilterViewWrapper.setApplied(true);
					} else {
					    sessionFilterViewWrapper.setApplied(false);
					}
					
					logChange(sessionFilterViewWrapper);
				}
			});
			
			// Only session tracks that have a color show the indicator. INVISIBLE, unlike GONE,
			// keeps its space, so all names line up.
			if (sessionFilterViewWrapper.getType() == SessionFilterViewWrapper.Type.SESSION_TRACK) {
				if(sessionFilterViewWrapper.getColor() != null){
					filterColorIndicator.setBackgroundColor(UIUtils.getCustomColor(sessionFilterViewWrapper.getColor(), android.R.color.transparent, mContext));
					filterColorIndicator.setVisibility(View.VISIBLE);
				} else {
					filterColorIndicator.setVisibility(View.INVISIBLE);
				}
			} else {
				filterColorIndicator.setVisibility(View.INVISIBLE);
			}
			
			filterName.setText(sessionFilterViewWrapper.getName());
			
			
			return view;
		}
	}
}
