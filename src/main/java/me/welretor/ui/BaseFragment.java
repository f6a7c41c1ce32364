package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.image.Utils;

import org.apache.commons.lang.StringUtils;

public class BaseFragment extends SherlockFragment {
	
	public static final String MAIN_FRAGMENT_TAG = "main";
	public static final String TITLE_KEY = "title";
	public static final String ACTIVITY_ID = "activity_id";
	public static final String ARGS = "ARGS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * @return Action bar
	 */
	protected ActionBar getFlockActionBar() {
		
		// Both casts require the host activity to be a BaseFragmentActivity. A missing action bar
		// throws.
		if(((BaseFragmentActivity) getActivity()).getSupportActionBar() == null){
			throw new NullPointerException();
		}
		
		return ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
	}
	
	/**
	 * sets the title of the action bar to the specified string. If 
	 * the specified string is blank, nothing will happen.
	 * @param title The title
	 */
	protected void setFlockActionBarTitle(String title){
		// A detached fragment is ignored as well as a blank title.
		if(StringUtils.isNotBlank(title) && getActivity() != null){
			((BaseFragmentActivity) getActivity()).setFlockActionBarTitle(title);
		}
	}
	
	/**
	 * sets the title of the action bar to the specified string resource.
	 * @param titleFromResource The title's string resource id
	 */
	protected void setFlockActionBarTitle(int titleFromResource){
		((BaseFragmentActivity) getActivity()).setFlockActionBarTitle(titleFromResource);
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
	}
	
	/**
	 * Replaces the current fragment with the specified fragment. If 
	 * addToBackStack is true, the user will go back to the original 
	 * fragment when pressing the back button.
	 */
	public void nextFragment(Fragment nextFragment, boolean addToBackStack){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		FragmentTransaction ft = fm.beginTransaction();
		
		// Each replaced fragment takes the same tag.
		ft.replace(R.id.root_container, nextFragment, MAIN_FRAGMENT_TAG);

		if (addToBackStack) {
			ft.addToBackStack(BaseFragment.MAIN_FRAGMENT_TAG);
		}
		
		ft.commit();
	}
	
	/**
	 * Returns true when the back press is used up. At the root of the only running drawer
	 * activity, the first press shows the start fragment instead of leaving. A later press finds
	 * "StartApp" and returns false.
	 */
	public boolean onBackButtonPressed(int keyCode) {
		if (getActivity() != null) {
			if (getActivity() instanceof BaseNavigationDrawerFragmentActivity && getFragmentManager().getBackStackEntryCount() == 0) {
				if (Utils.getRunningActivities(getActivity()) == 1) {
					if (getFragmentManager().findFragmentByTag("StartApp") == null) {
						addStartUFragmentToBackStack();
						
						return true;
					}
				}
			} 
		}
		
		return false;
	}

	private void addStartUFragmentToBackStack() {
		Fragment fragment = Utils
				.getStartUpFragment(getActivity());
		// Not added to the back stack, so the count stays zero for the next press.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.root_container, fragment,
						"StartApp").commit();

		if (getActivity() instanceof BaseNavigationDrawerFragmentActivity) {
			((BaseNavigationDrawerFragmentActivity) getActivity())
					.clearSelection();
		}
	}
	
	public void informActionBarModeChange(int mode) {
		// Throws if the activity has no action bar.
		getFlockActionBar().setNavigationMode(mode);
		if (getActivity() != null && getActivity() instanceof ActionBarModeChangeListner) {
			((ActionBarModeChangeListner) getActivity()).onActionBarModeChange(mode);
		}
	}
	
}
