/*
 * Lists scanned leads from the content provider through a cursor loader, with unsynced leads first
 * and the newest scans first within each group. Each row shows a name or a fallback label, a title
 * or the raw scanned data, a picture and the lead's sync state, and tapping a row that has a user
 * id opens that user's profile. The last loaded cursor is kept so the export menu action can check
 * for rows before starting the export service, and the row count is passed to the hosting activity
 * when it implements the count listener. A data sync asks the caching service to run its
 * "getLeads" method.
 */
package me.welretor.ui.itemlists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.R;
import me.welretor.image.ImageLoader;
import me.welretor.provider.DDProvider;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.UserHelper;
import me.welretor.util.offline.LeadExportService;

import org.apache.commons.lang.StringUtils;

public class LeadListFragment extends AbstractListView {

	private static final int LEADS_LOADER_ID = 1000;
	private Context mContext;
	/**
	 * Null when the hosting activity does not implement the listener; onLoadFinished checks for
	 * that before reporting.
	 */
	private LeadCountListner mLeadCountListner;
	private Cursor mLeadsCursor;
	private View mFooterView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext= getActivity();
		super.onCreate(savedInstanceState);
		((BaseNavigationDrawerFragmentActivity) getActivity()).setFlockActionBarTitle(R.string.leads);
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is the only way the listener gets set, so an activity that does not
			// implement it simply gets no counts.
			this.mLeadCountListner=(LeadCountListner) activity;
		} catch (ClassCastException e) {
			Log.w("LeadlIstFragment", "Will not support updating lead count");
		}
	}
	
	

	@Override
	protected void onItemSelection(ListView l, View v, int position, long id) {
		Cursor cursor=(Cursor) getAbstractAdapter().getItem(position);
		int userID=cursor.getInt(UtilCursor.ILeadsQuery.LEAD_USER_ID);
		// A user id of 0 means the lead is not linked to a user, so nothing opens. getViewImpl
		// hides the chevron for the same case.
		if(userID!=0){
			Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userID,mContext);
			startActivity(intent);
		}

	}


	@Override
	protected CursorLoader createCursorLoader(int id, Bundle arg1) {
		// Only the id from getLoaderIndentifier gets a loader; any other id returns null.
		if (id == LEADS_LOADER_ID) {
			// Unsynced rows sort as 0 and synced rows as 1, then newest scan first. For example,
			// an unsynced lead scanned yesterday comes before a synced lead scanned today.
			return new CursorLoader(getActivity(),
					DDProvider.LeadTable.buidLeadsListUri(), UtilCursor.ILeadsQuery.PROJECTION, null,
					null, "case when lead_synced = 0 then 0 else 1  end , lead_scanned_at DESC ");
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// Export checks the loader's current cursor; the loader closes the one before it. An empty
		// result leaves the reported count as it was.
		mLeadsCursor=cursor;
		if(cursor.moveToFirst()){
			if(mLeadCountListner!=null)
				mLeadCountListner.onLeadCount(cursor.getCount());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = inflater.inflate( R.layout.lead_footer_framelayout, null, false);
		// The footer is invisible rather than gone, so it keeps its space at the bottom of the
		// list but shows nothing.
		mFooterView.setVisibility(View.INVISIBLE);
		// The footer is added before the superclass call. On older Android versions a list footer
		// must be added before the list is given its adapter.
		getListView().addFooterView(mFooterView);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		TextView descTextView=((TextView)view.findViewById(R.id.lead_list_item_description));
		TextView nameView=((TextView)view.findViewById(R.id.lead_list_item_text));
		ImageView chevron=(ImageView) view.findViewById(R.id.cheveron_list_item_icon);
		LinearLayout layout=(LinearLayout)view.findViewById(R.id.lead_item_container);
		String userFullname=UserHelper.createUserFullName(cursor.getString(UtilCursor.ILeadsQuery.FIRST_NAME),
					cursor.getString(UtilCursor.ILeadsQuery.LAST_NAME), null);
		// An empty or null full name falls back to the generic scanned-lead label.
		if(!StringUtils.isEmpty(userFullname)){	
			nameView.setText(userFullname);
		}else{
			nameView.setText(R.string.scanned_lead);
		}
		if (cursor.getInt(UtilCursor.ILeadsQuery.LEAD_USER_ID)!=0) {
				chevron.setVisibility(View.VISIBLE);
		}else{
			chevron.setVisibility(View.GONE);
		}

		// User image
		ImageView eventImageView = (ImageView) view.findViewById(R.id.lead_list_item_icon);
		String url = cursor.getString(UtilCursor.ILeadsQuery.IMAGE_URL);
		ImageLoader.loadImage(mContext, eventImageView, getImageFetcher(), url, R.dimen.user_list_image_width, 
				ImageLoader.PicassoScaleOptions.CENTER_INSIDE, R.drawable.no_user_image);

		String userTitle=cursor.getString(UtilCursor.ILeadsQuery.TITLE);
		// With a title, the description shows it and is forced visible. Otherwise the same view
		// shows the raw scanned data.
		if(userTitle!=null){
			descTextView.setText(userTitle);
			descTextView.setVisibility(View.VISIBLE);
		}else{
			descTextView.setText(cursor.getString(UtilCursor.ILeadsQuery.SCANNED_DATA));
		}
		ImageView syncingImageView=(ImageView) view.findViewById(R.id.sync_list_item_icon);
		ProgressBar syncingProgressBar=(ProgressBar) view.findViewById(R.id.lead_item_syncing_progress_bar);

		// Any positive flag counts as set, not only 1.
		boolean hasSynced=cursor.getInt(UtilCursor.ILeadsQuery.IS_SYNCED)>0;
		boolean isSyncing=cursor.getInt(UtilCursor.ILeadsQuery.IS_SYNCING)>0;

		// Three states: syncing shows the progress bar; not syncing and synced hides both sync
		// indicators and keeps the chevron from the user-id check; not syncing and unsynced shows
		// the sync icon. The chevron is hidden in both the syncing and the unsynced case, even
		// when the lead has a user id.
		if(!isSyncing){
			syncingProgressBar.setVisibility(View.GONE);
			if(hasSynced){
				syncingImageView.setVisibility(View.GONE);
			}else{
				chevron.setVisibility(View.GONE);
				syncingImageView.setVisibility(View.VISIBLE);
			}
		}else{
			syncingImageView.setVisibility(View.GONE);
			syncingProgressBar.setVisibility(View.VISIBLE);
			chevron.setVisibility(View.GONE);
		}

	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.client_list_item, parent, false);
		return view;
	}

	@Override
	protected void getIntentArgs() {
	}

	@Override
	protected int getLoaderIndentifier() {
		return LEADS_LOADER_ID;
	}

	@Override
	protected void triggerDataSync() {
		// The service reports back through the fragment's result receiver. It is told which method
		// to run and is given an empty parameter list.
		Intent syncIntent = new Intent(Intent.ACTION_SYNC, null, mContext, DDService.class);
		syncIntent.putExtra(DDService.STATUS_RECEIVER, getReceiver());
		syncIntent.putExtra(DDService.METHOD_NAME, "getLeads");
		ArrayList<Object> params = new ArrayList<Object>();
		syncIntent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(syncIntent);
	}

	@SuppressLint("AlwaysShowAction")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The export item is added with order 1 and is always shown in the action bar.
		menu.add(0,R.id.export_leads, 1, R.string.export).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=false;
		if(item.getItemId()==R.id.export_leads){
			 // Export starts only if the loaded cursor has a row. The service is
			 // started without extras.
			 if(mLeadsCursor!=null && mLeadsCursor.moveToFirst()){
				Intent syncIntent = new Intent(Intent.ACTION_SYNC, null, mContext, LeadExportService.class);
			 	getActivity().startService(syncIntent);
			 }else{
				Toast.makeText(mContext, R.string.no_leads_to_export, Toast.LENGTH_SHORT).show();
			}
			// The export item counts as handled even when only the toast was shown, so it is never
			// passed on to the superclass.
			handled=true;
		}else{
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Implemented by the hosting activity. It receives the row count after each load that returns
	 * at least one row.
	 */
	public interface LeadCountListner{
		void onLeadCount(int count);
	}

	@Override
	protected void goSearch() {		
	}

	@Override
	protected int getGroupColumn() {
		return 2;
	}

	@Override
	protected int getHeaderLayout() {
		return R.layout.list_section_separator;
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}

}
