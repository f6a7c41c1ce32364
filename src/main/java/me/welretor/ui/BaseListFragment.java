package me.welretor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.image.Utils;

/**
 * Base list screen for activities derived from BaseFragmentActivity. Several helpers cast
 * getActivity() to that class, so the fragment must be attached to one.
 */
public class BaseListFragment extends SherlockListFragment   {
	   public static final String MAIN_FRAGMENT_TAG="main"; 

	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // This layout replaces the default list layout. setEmptyText and setListShown expect its
        // list view to have an empty view, and setEmptyText needs that view to be a TextView.
        View root = inflater.inflate(R.layout.exception_eating_list_view,container, false);
        return root;
    }
	
    protected ActionBar getFlockActionBar()
    {
    	// Throws here when the host has no support action bar, so callers fail at this point
    	// instead of on a later null.
    	if(((BaseFragmentActivity)getActivity()).getSupportActionBar()==null)
    		throw  new NullPointerException();
    	
    	return ((BaseFragmentActivity)getActivity()).getSupportActionBar();
    }
    
    
    protected void setFlockActionBarTitle(String title)
    {	
    	((BaseFragmentActivity)getActivity()).setFlockActionBarTitle(title);	
    } 
    
    protected void setFlockActionBarTitle(int titleFromResource)
    {	
    	((BaseFragmentActivity)getActivity()).setFlockActionBarTitle(titleFromResource);	
    }

	public void onPause()
	{
		super.onPause();
	}
	
    /**
     * Swaps whatever sits in root_container, with no tag. Without addToBackStack, pressing back
     * will not return to the current fragment.
     */
    public void nextFragment(Fragment nextFragment, boolean addToBackStack)
    {
    	FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.root_container, nextFragment, null);
		if(addToBackStack)
			transaction.addToBackStack(null);
		
		transaction.commit();
    }  

	/**
	 * Always returns null here. Subclasses that use list navigation supply the map.
	 */
	public ArrayList<HashMap<String,Fragment>> createFragmentListNavigationMap(Context context)
    {
    	ArrayList<HashMap<String,Fragment>> mainNavigationItems = null;
    	
        return mainNavigationItems;
    }
	
	public void informActionBarModeChange(int newActionBarMode)
	{
		// The mode is set on the bar first. The host listener then records it and invalidates the
		// menu, so onPrepareOptionsMenu reapplies the same mode when the drawer is closed.
		getFlockActionBar().setNavigationMode(newActionBarMode);
		if(getActivity()!=null && getActivity() instanceof ActionBarModeChangeListner)
		{
			((ActionBarModeChangeListner)getActivity()).onActionBarModeChange(newActionBarMode);
		}
		
	}

	/*
	 * Called to perform an on back press action on fragments
	 * This method handles the case where the user hits the back button
	 * while the back stack is empty and this is the only running activity,
	 * in which case we present them with the start fragment of the app
	 */	
	public boolean onBackButtonPressed(int keyCode)
	{
		// if we are back at the main screen.
		if(getActivity()!=null && getActivity() instanceof BaseNavigationDrawerFragmentActivity && 
				getFragmentManager().getBackStackEntryCount()==0 && Utils.getRunningActivities(getActivity())==1 &&
				getFragmentManager().findFragmentByTag(BaseNavigationDrawerFragmentActivity.START_APP)==null)
		{
			// Returns true only while the start fragment is not yet showing. Once it carries the
			// START_APP tag, the next back press returns false and the activity can close, which
			// avoids a loop.
			addStartUFragmentToBackStack();
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	/*
	 * Replaces the current fragment with the StartUp Fragment
	 * and clears the navigation drawer selection.
	 */
	private void addStartUFragmentToBackStack()
	{
		Fragment nextFragment=Utils.getStartUpFragment(getActivity());
		// The START_APP tag is what onBackButtonPressed looks for. The transaction is not added to
		// the back stack.
		getFragmentManager().beginTransaction().replace(R.id.root_container, nextFragment,BaseNavigationDrawerFragmentActivity.START_APP).commit();
		if(getActivity() instanceof BaseNavigationDrawerFragmentActivity)
			((BaseNavigationDrawerFragmentActivity)getActivity()).clearSelection();
	}

	/**
	 * Fails if the list has no empty view or if that view is not a TextView.
	 */
	public void setEmptyText(CharSequence text) {
		TextView emptyView = (TextView)getListView().getEmptyView();
		emptyView.setText(text);
	}

	/**
	 * Toggles the list and the empty view against each other, whatever the adapter holds.
	 */
	public void setListShown(boolean shown) {

		if (shown) {
			// Show the list  
			getListView().setVisibility(View.VISIBLE);
			// Hide the static empty view
			getListView().getEmptyView().setVisibility(View.GONE);
		} else {
			// Hide the list
			getListView().setVisibility(View.GONE);
			// Show the static empty view
			getListView().getEmptyView().setVisibility(View.VISIBLE);
		}

	}
}
