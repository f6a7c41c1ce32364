/*
 * Shows the available groups as a checklist under a header. The user may tick up to
 * MAX_CHECKED_ITEMS groups. When exactly that many are ticked, a Continue button replaces the
 * header text. Pressing it posts the selected groups to the server and stores the returned list.
 * The fragment then either finishes its host activity with RESULT_OK or swaps in a follow-on
 * fragment, depending on the onboarding flag in its arguments. mCheckedGroups is the state shared
 * by click handling, row binding and instance-state saving. Group ids saved from an earlier
 * selection pre-tick their rows as the rows are bound.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dd.cache.service.DDService;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.UserGroup;
import me.welretor.api.services.ResponseException;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;

public class PeopleMatchingFragment extends AbstractListView implements UtilCursor.IGroupsQuery{

	
	private static final String CHECKED_GROUPS_KEY = "checkedGroups";

	private final static int USER_GROUPS_LOADER_ID = 204;
	
	/**
	 * Read once from application resources when the class loads. It caps the number of ticks,
	 * gates the Continue button and fills the placeholder in the header text.
	 */
	private static final int MAX_CHECKED_ITEMS = WelreTorApplication.getInstance().getResources().getInteger(R.integer.number_of_tags_for_people_matching);

	private Button mContinueButton;

	private View mHeaderView;

	private static final String IS_ONBOARDING = "isOnboarding";

	private ListView mListView;

	private Context mContext;

	/**
	 * Shown after saving when not onboarding. It can be replaced through setContinueToFragment,
	 * and a new CUsersListFragment is made if it has been set to null.
	 */
	private Fragment mContinueToFragment = new CUsersListFragment();
	
	/**
	 * Keyed by cursor row index: list positions minus one for the header. A HashMap is used so the
	 * whole map can be put into the saved-state bundle.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,UserGroup> mCheckedGroups = new HashMap<Integer, UserGroup>();

	/**
	 * Filled in onCreate from stored groups and consumed row by row in getViewImpl.
	 */
	private ArrayList<Integer> persistedUserGroupIds = new ArrayList<Integer>();

	/**
	 * count tallies rows pre-ticked from the stored selection. Once it reaches MAX_CHECKED_ITEMS,
	 * doOnceFlag stops further pre-ticking. Each stored id is dropped from persistedUserGroupIds
	 * once ticked, so a row the user unticks is not re-added when it is bound again.
	 */
	private boolean doOnceFlag = true;

	private int count = 0;	

	public void setContinueToFragment(Fragment fragment) {
		mContinueToFragment = fragment;
	}

	/**
	 * Creates a bundle and sets the proper flags
	 */
	public static PeopleMatchingFragment createFragment(boolean isOnboarding) {
		// onCallback reads this flag back under the literal key "isOnboarding", which must stay
		// equal to IS_ONBOARDING.
		Bundle args = new Bundle();
		args.putBoolean(IS_ONBOARDING, isOnboarding);
		PeopleMatchingFragment fragment = new PeopleMatchingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Restores ticks after recreation. The unchecked cast relies on onSaveInstanceState having
		// stored this same HashMap type.
		if(savedInstanceState != null && savedInstanceState.containsKey(CHECKED_GROUPS_KEY)) {
			mCheckedGroups = (HashMap<Integer, UserGroup>) savedInstanceState.get(CHECKED_GROUPS_KEY);
		}
		
		// Stored ids are loaded even when ticks were restored. Because the map is keyed by
		// position, a row that is both restored and pre-ticked still occupies one entry.
		boolean hasSelectedGroup = StateManager.hasUserSelectedGroup(getActivity());
		if(hasSelectedGroup) {
			persistedUserGroupIds.addAll(StateManager.getUserSelectedGroups(mContext));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setFlockActionBarTitle(R.string.Networking);
		mListView = getListView();
		mListView.setCacheColorHint(0);
		// Multiple choice is enabled, but each row's checkbox is drawn from mCheckedGroups by
		// setItemSelectedState.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void addHeader(ListView listView) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup headerLayout = (ViewGroup) inflater.inflate(R.layout.people_matching_listview_header, null);
		TextView header = (TextView) headerLayout.findViewById(R.id.people_matching_header_text);	
		mHeaderView = headerLayout.findViewById(R.id.people_matching_header_container);
		
		mContinueButton = (Button) headerLayout.findViewById(R.id.people_matching_header_continue);
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the ticked groups in HashMap iteration order, which does not follow list
				// order.
				List<UserGroup> checkedGroups = new ArrayList<UserGroup>(mCheckedGroups.values());
				createUserGroup(checkedGroups);

			}
		});

		
		
		// The string resource holds a format placeholder for the limit and is parsed as HTML.
		String headerText = String.format(getString(R.string.choose_2_tags), MAX_CHECKED_ITEMS);
		header.setText(Html.fromHtml(headerText));
		// The header is added as not selectable, so it takes no clicks but still shifts list
		// positions by one.
		listView.addHeaderView(headerLayout, null, false);		
	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Putting the map into the bundle as Serializable requires each stored UserGroup to be
		// serializable at runtime.
		outState.putSerializable(CHECKED_GROUPS_KEY, mCheckedGroups);
	}
	
	/**
	 * Asks DDService to run its "getUserGroups" method with an empty parameter list. It is reached
	 * through triggerDataSync.
	 */
	private void getUserGroups() {
		Intent intent = new Intent(Intent.ACTION_SYNC,null,getActivity(),DDService.class);
		intent.putExtra(DDService.METHOD_NAME, "getUserGroups");
		ArrayList<Object> params = new ArrayList<Object>();
		intent.putExtra(DDService.METHOD_PARAM, params);
		getActivity().startService(intent);
	}


	/**
	 * Posts to server represented group
	 * @param userGroups
	 */
	private void createUserGroup(List<UserGroup> userGroups){
		
		ApiCaller<List<UserGroup>> caller = new ApiCaller<List<UserGroup>>(getActivity(),
				getActivity().getString(R.string.people_matching),
				getActivity().getString(R.string.saving_your_interests),
				""
			) {
			
			@Override
			protected List<UserGroup> callApi(Object... params) throws ResponseException {
				// params[0] is the list handed to caller.doCall below.
				return ServerApi.createUserGroup((List<UserGroup>) params[0]);
			}

			@Override
			protected void onCallback(List<UserGroup> result, Object... params) {
				// The server's returned groups, not the submitted ones, are stored as the user's
				// selection.
				StateManager.setHasUserSelectedGroup(getActivity(), true);
				StateManager.keepUserSelectedGroups(mContext, (ArrayList<UserGroup>) result);
				if (getArguments().getBoolean("isOnboarding")) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					if (mContinueToFragment == null) {
						mContinueToFragment = new CUsersListFragment();
					}
					getActivity().getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
						.replace(R.id.root_container, mContinueToFragment, "Main")
						.commit();
				}
			}
		};
		caller.doCall(userGroups);
	}
	


	@Override
	protected boolean isSearch() {
		return false;
	}
	
	private void toggleDoneButtonState() {
		// Continue appears only at exactly the limit. The visibility checks stop the animations
		// from replaying, since this runs for every bound row.
		if( mCheckedGroups.size() == MAX_CHECKED_ITEMS) {
			if(mContinueButton.getVisibility() != View.VISIBLE) {
				mContinueButton.setVisibility(View.VISIBLE);
				mHeaderView.setVisibility(View.GONE);				
				mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right));
				mHeaderView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left));
			}
		} else {
			if(mContinueButton.getVisibility() == View.VISIBLE) {
				mContinueButton.setVisibility(View.GONE);
				mHeaderView.setVisibility(View.VISIBLE);			
				mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
				mHeaderView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left));
			}
		}
	}


	@Override
	protected void onItemSelection(ListView l, View v, int position, long id) {
		//-1 because there is Header View
		position = position - 1;
		// A ticked row is unticked. An unticked row is added only while below the limit. Example:
		// with a limit of 2 and rows 0 and 3 ticked, clicking row 5 adds nothing and its checkbox
		// is redrawn unchecked.
		if(mCheckedGroups.containsKey(position)) {
			mCheckedGroups.remove(position);
		} else if( mCheckedGroups.size() <  MAX_CHECKED_ITEMS) {
			// The adapter item at the shifted position is the cursor moved to that row, and
			// UserGroup reads its fields from it.
			Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);			
			UserGroup group = new UserGroup(cursor);
			group.setChecked(true);
			mCheckedGroups.put(position, group);
		}
		setItemSelectedState(v, position);
	}
	
	@Override
	protected CursorLoader createCursorLoader(int arg0, Bundle arg1) {		
		// Sort key: group_id 0 first, then group_id 1, then all other groups, each band ordered by
		// group_name.
		return new CursorLoader(getActivity(), DDProvider.GroupsTable.NOT_HARDCODED_URI,
	                UtilCursor.IGroupsQuery.PROJECTION,
	                null,
	                null,
	                "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
		}

	
	/**
	 * Checkbox state comes from the map, so a recycled row view shows the state of the position it
	 * is now bound to.
	 */
	private void setItemSelectedState(View view,int position) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.people_matching_checkBox);
		
		if(mCheckedGroups.containsKey(position)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		toggleDoneButtonState();
	}

	@Override
	protected View newViewImpl(Context ctx, Cursor c, ViewGroup parent) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.people_matching_list_item, parent, false);
		return v;
	}

	@Override
	protected void getViewImpl(View v, Context ctx, Cursor cursor) {
		// Example: stored ids [7, 9] and a limit of 2. Binding the row for id 7 ticks it, removes
		// 7 and sets count to 1. Binding id 9 sets count to 2 and turns doOnceFlag off.
		Integer userGroupIdFromCursor = cursor.getInt(UtilCursor.IGroupsQuery.GROUP_ID);
		if(persistedUserGroupIds.contains(userGroupIdFromCursor) && doOnceFlag) {
			UserGroup userGroup = new UserGroup(cursor);
			userGroup.setChecked(true);
			mCheckedGroups.put(cursor.getPosition(), userGroup);
			// userGroupIdFromCursor is an Integer, so this calls remove(Object) and deletes the id
			// value, not an index.
			persistedUserGroupIds.remove(userGroupIdFromCursor);
			count++;
			if(count == MAX_CHECKED_ITEMS) {
				doOnceFlag = false;		
			}
		}
		setItemSelectedState(v, cursor.getPosition());
		String tagName = cursor.getString(UtilCursor.IGroupsQuery.GROUP_NAME);
	
		TextView tagTextView = (TextView) v.findViewById(R.id.tag_people_matching_textView);
		tagTextView.setText(tagName);

	}
	
	@Override
	protected int getGroupColumn() {
		return 0;
	}


	class ViewHolder {
		protected TextView tag;
		protected CheckBox checkBox;
	}

	@Override
	protected int getHeaderLayout() {
		return 0;
	}

	@Override
	public boolean isSectionEnabled() {		
		return false;
	}

	@Override
	public int getListViewPadding() {
		return 0;
	}

	@Override
	protected void getIntentArgs() {
	}

	@Override
	protected int getLoaderIndentifier() {
		// Identifier handed to the base list class for this fragment's groups loader.
		return USER_GROUPS_LOADER_ID; 
	}

	@Override
	protected void goSearch() {		
	}

	@Override
	protected void triggerDataSync() {
		getUserGroups();		
	}

}
