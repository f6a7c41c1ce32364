/*
 * Shows users from a cursor as list rows with name, company, avatar and a follow toggle, and opens
 * a user's profile on a row tap when someone is logged in. Tapping the toggle shows progress, then
 * calls the server through ApiCaller to follow or unfollow, depending on the row user's followed
 * flag. On success the callback writes the user to the content provider on background tasks. It
 * then rebinds the toggle with the opposite drawable, colour and a new listener, so the next tap
 * takes the other action.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageLoader;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.UserHelper;
import me.welretor.views.ButtonProgressBarView;

@SuppressLint("NewApi")
public abstract class BaseUserListFragment extends AbstractListView implements UtilCursor.IUserDetailsQuery{

	/**
	 * The activity, captured in onCreate, is used by row binding, the API callbacks and the
	 * background insert task.
	 */
	private Context mContext; 	
	/**
	 * Resolved once in onCreate and used as the toggle background while it offers to follow.
	 */
	private int primaryColor;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		
		super.onCreate(savedInstanceState);
		primaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext),R.color.action_bar_background,mContext);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setFastScrollEnabled(true);
	}

	@Override
	protected  View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(R.layout.user_list_item, parent, false);
	}

	@Override
	protected int  getGroupColumn() {
		return 7;
	}

	@Override
	protected int getHeaderLayout() {		
		return R.layout.list_section_separator;
	}

	/**
	 * Rows are recycled, so every branch sets visibility and background again.
	 */
	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {		
		TextView  descTextView = (TextView) view.findViewById(R.id.user_list_item_description);
		User   user = User.createUserFromCursor(cursor);
		int followButtonActiondrawableRes = R.drawable.follow_user_list_button;
		String company = cursor.getString(UtilCursor.IUserDetailsQuery.COMPANY);
		if(descTextView!=null){
			// A null company hides the text with INVISIBLE, which keeps its space, so rows keep
			// the same layout.
			if(company!=null){
				descTextView.setVisibility(View.VISIBLE);
				descTextView.setText(company);
			}
			else{
				descTextView.setVisibility(View.INVISIBLE);
			}
		}
		String fullName = UserHelper.createUserFullName(cursor.getString(UtilCursor.IUserDetailsQuery.FIRST_NAME), cursor.getString(UtilCursor.IUserDetailsQuery.LAST_NAME),cursor.getString(UtilCursor.IUserDetailsQuery.USER_NAME));
		TextView nameView = (TextView) view.findViewById(R.id.places_list_item_text);
		if(nameView!=null)
			nameView.setText(fullName);

		ImageView imageView = (ImageView) view.findViewById(R.id.places_list_item_icon);
		String imageUrl = cursor.getString(UtilCursor.IUserDetailsQuery.IMAGE_URL);
		ImageLoader.loadImage(mContext, imageView,getImageFetcher(), imageUrl, R.dimen.user_list_image_width, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, R.drawable.no_user_image);
		
		ButtonProgressBarView followButtonProgressBarView = (ButtonProgressBarView) view.findViewById(R.id.follow_button_progress);
		// On the logged-in user's own row (equal ids) the toggle is hidden. Other rows show
		// unfollow on grey when the user is already followed, and follow on the primary colour
		// otherwise.
		if(user.getUserId()!= StateManager.getUserId(mContext).intValue()){
			followButtonProgressBarView.setVisibility(View.VISIBLE);
			if( user.isFollowedByCurrentUser() ){
				followButtonActiondrawableRes = R.drawable.unfollow_user_list_button;
				followButtonProgressBarView.setContainerBackground(mContext.getResources().getColor(R.color.follow_button_grey_color));
			}else{
				followButtonActiondrawableRes = R.drawable.follow_user_list_button;
				followButtonProgressBarView.setContainerBackground(primaryColor);
			}
		}else{
			followButtonProgressBarView.setVisibility(View.GONE);
		}
		// The button is rebuilt even when hidden, so a recycled row never keeps a listener bound
		// to the previous row's user.
		followButtonProgressBarView.createImageViewButton(followButtonActiondrawableRes,new ConnectionButtonClickListner(user, followButtonProgressBarView));
	}
	
	@Override
	protected void onItemSelection(ListView l,View v, int position, long id) {
		if (StateManager.isLoggedIn(mContext)) {
			startUserOnClickActivity(l, v, position, id);
		}
	}
	private void startUserOnClickActivity(ListView l,View v, int position, long id) {
		// Column 1 of the tapped row is read as the user id passed to the profile intent.
		int userID = ((Cursor)getAbstractAdapter().getItem(position)).getInt(1);
		Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userID, mContext);
    	startActivity(intent);
	}
	/**
	 * Holds the user as it was when the row was bound or last updated; the followed flag on that
	 * object decides the next action.
	 */
	class  ConnectionButtonClickListner implements View.OnClickListener{
		private User user;  
		private ButtonProgressBarView connectionButtonView;
		
		public ConnectionButtonClickListner(User user, ButtonProgressBarView connectionButtonView) {
			this.user = user;
			this.connectionButtonView = connectionButtonView;
		}
		@Override
		public void onClick(View v) {			
			// Progress is shown before the request; showButton is called only from the success
			// callbacks below.
			connectionButtonView.showProgress();	
			connectUserAction(user,connectionButtonView);		
		}
	}
	protected void followUser(int userId, final ButtonProgressBarView followButtonProgressBarView){
		// The int passed to doCall arrives boxed as arguments[0]; the User the server returns is
		// handed to onCallback.
		ApiCaller<User> caller= new ApiCaller<User>(getActivity(),"invite"){
			@Override
			protected User callApi(Object... arguments) throws ResponseException {
				return ServerApi.followUser((Integer)arguments[0]) ;
			}
			@Override
			protected void onCallback(User connection,Object... args){
				super.onCallback(connection,args);
				UserContentProviderTask  task =  new UserContentProviderTask();
				ConnectionsUpdateProviderTask connectionsTask = new ConnectionsUpdateProviderTask(mContext); 
				// From API 11, AsyncTask.execute runs tasks one at a time, so the thread pool
				// executor lets both store tasks run concurrently; on older versions execute
				// already runs them in parallel.
				if(android.os.Build.VERSION.SDK_INT>=11){
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connection);
					connectionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connection);
				}else{
					task.execute(connection);
					connectionsTask.execute(connection);
				}
				// The new listener holds the User the server returned, so the next tap depends on
				// that object's followed flag.
				followButtonProgressBarView.createImageViewButton(R.drawable.unfollow_user_list_button, new ConnectionButtonClickListner(connection, followButtonProgressBarView));
				followButtonProgressBarView.setContainerBackground(mContext.getResources().getColor(R.color.follow_button_grey_color));
				followButtonProgressBarView.showButton();
			}
		};
		caller.doCall(userId);
	}
	protected void unFollowUser(final User user,final ButtonProgressBarView followButtonProgressBarView){
		ApiCaller<String>  apiCaller = new ApiCaller<String>(getActivity(),"Unfollow user"){
			@Override
			protected String callApi(Object... args) throws ResponseException {
				// Uses the captured user rather than call arguments, which is why doCall is given
				// none.
				return ServerApi.unfollowUser(user.getUserId());
			}

			@Override
			protected void onCallback(String userId, Object... args) {				
				super.onCallback(userId, args);
				// Cleared locally before storing, so the stored row and the next tap both see the
				// user as not followed.
				user.setFollowedByCurrentUser(false);
				UserContentProviderTask  task =  new UserContentProviderTask();
				ConnectionsUpdateProviderTask connectionsTask = new ConnectionsUpdateProviderTask(mContext); 
				if(android.os.Build.VERSION.SDK_INT>=11){
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
					connectionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user);
				}else{
					task.execute(user);
					connectionsTask.execute(user);
				}
				new UserContentProviderTask().execute(user);
				followButtonProgressBarView.createImageViewButton(R.drawable.follow_user_list_button, new ConnectionButtonClickListner(user, followButtonProgressBarView));
				// Reverts to the follow look: the follow drawable on the primary colour.
				followButtonProgressBarView.setContainerBackground(primaryColor);
				followButtonProgressBarView.showButton();
			}
		};
		apiCaller.doCall();
	}

	private void connectUserAction(User user, final ButtonProgressBarView followButtonProgressBarView) {
		// For example, a user whose followed flag is true is unfollowed, while false sends a
		// follow request for that user's id.
		if(user.isFollowedByCurrentUser()){
			unFollowUser(user,followButtonProgressBarView);
		}else{
			followUser(user.getUserId(),followButtonProgressBarView);
		}
	}

	
	/**
	 * Writes one user to the content provider off the UI thread; only the first parameter is used.
	 */
	class UserContentProviderTask extends  AsyncTask<User, Void, Void>{	
		public UserContentProviderTask() {
			Log.d("DD", "Inside usercontent constructor");
		}
		@Override
		protected Void doInBackground(User... params) {
			Log.d("DD", "Inside usercontent provider task");
			Uri uri = DDProvider.UserTable.buildGetByUserId(String.valueOf(params[0].getUserId()));
			// The same content values are inserted twice, first at the URI built from the user's
			// id and then at the user table URI; DDProvider decides how each insert is handled.
			mContext.getContentResolver().insert(uri, User.getContentValuesForUser(params[0]));			
			mContext.getContentResolver().insert( DDProvider.UserTable.CONTENT_URI, User.getContentValuesForUser(params[0]));
			return null;
		}
	}
}
