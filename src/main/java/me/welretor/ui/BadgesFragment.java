/*
 * Shows a grid of the stickers a user has earned, loaded from the server. The user id comes from
 * the arguments, and -1 there means the signed-in user, or 0 when nobody is signed in. While the
 * request runs, the loading view serves as the grid's empty view. On success, failure or cancel
 * the grid switches to the real empty view. Only success fills the adapter, and cancelling also
 * closes the activity. Tapping a sticker opens a detail activity with that Sticker as an extra.
 */
package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Sticker;
import me.welretor.api.model.StickersLists;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageFetcher;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.views.BadgesAdapter;

public class BadgesFragment extends BaseFragment {

	public static final String SELECTED_MENU_ITEM = "SELECTED_MENU_ITEM";
	public static final String TITLE = "TITLE";
	public static final String USER_ID = "USER_ID";
	public static final String SHOW_LOCKED = "SHOW_LOCKED";

	private GridView badgesGridView;
	private BadgesAdapter badgesGridViewAdapter;
	private View mLoadingView;
	private View mEmptyView;

	private StickersLists lists;

	private FragmentActivity mContext;

	private ImageFetcher mImageFetcher;
	private int mUserId;

	public static BadgesFragment createFragment(int userId, boolean showLocked){
		Bundle args = new Bundle();
		args.putInt(USER_ID, userId);
		args.putBoolean(SHOW_LOCKED, showLocked);
		BadgesFragment badges = new BadgesFragment();
		badges.setArguments(args);
		return badges;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mUserId = getArguments().getInt(USER_ID);

		mContext = getActivity();

		
		mImageFetcher = WelreTorApplication.getThumNailImageFetcher(mContext);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// createFragment never sets TITLE, so the value may be null; setFlockActionBarTitle
		// ignores blank titles and the bar keeps its current text.
		setFlockActionBarTitle(getArguments().getString(TITLE));
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.badges, container, false);

		badgesGridView = (GridView) rootView.findViewById(R.id.badges_gridview);

		badgesGridView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Sticker s = (Sticker) badgesGridViewAdapter
								.getItem(position);
						performBadgeSelection(s);
					}
				});

		// Example: with -1 passed in and no signed-in user, StateManager also gives -1 and the
		// request is made for user 0.
		if(mUserId == -1) {
			mUserId = StateManager.getUserId(mContext);

			if (mUserId == -1) {
				mUserId = 0;
			}
		}
		 
		 mEmptyView = rootView.findViewById(R.id.empty_badges_view);
		 mLoadingView = rootView.findViewById(R.id.loading_progressBar);
		 
		 // The spinner is shown first and set as the grid's empty view below, so it shows until an
		 // adapter with items arrives.
		 mEmptyView.setVisibility(View.GONE);
		 mLoadingView.setVisibility(View.VISIBLE);
		 
		 performGetBadges(mUserId);
		 
		badgesGridView.setEmptyView(mLoadingView);

		return rootView;

	}

	/**
	 * Needs lists set; it is called only from onCallback, after the result is stored.
	 */
	protected void initGridViews() {
		badgesGridViewAdapter = new BadgesAdapter(mContext,
				lists.getStickers(), mImageFetcher);
		badgesGridView.setAdapter(badgesGridViewAdapter);

	}

	protected void performGetBadges(int userId) {
		ApiCaller<StickersLists> apiCaller = new ApiCaller<StickersLists>(mContext,
				getActivity().getString(R.string.get_badges)) {

			@Override
			protected StickersLists callApi(Object... params) throws ResponseException {
				return ServerApi.getStickersByUserId((Integer)params[0]);
			}

			@Override
			protected void onCallback(StickersLists result, Object... params) {
				lists = result;

				// The empty message replaces the spinner, so a user with no stickers sees it once
				// the adapter is set.
				mEmptyView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				badgesGridView.setEmptyView(mEmptyView);
				
				initGridViews();
			}
			
			@Override
			protected void onError(ResponseException e) {
				mEmptyView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				badgesGridView.setEmptyView(mEmptyView);
				
				// The views are switched before the base error handling runs, so the spinner never
				// stays on screen after a failure.
				super.onError(e);
			}
			
			@Override
			protected void onUserCancelation() {
				super.onUserCancelation();
				mEmptyView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				badgesGridView.setEmptyView(mEmptyView);
				
				// A cancelled load closes the host activity rather than leaving an empty grid.
				mContext.finish();
			}
		};
		
		apiCaller.doCall(userId);

	}

	protected void performBadgeSelection(Sticker sticker) {

		Intent intent = new Intent(mContext, BadgeFragmentActivity.class);

		Bundle extras = new Bundle();

		// The extra key is the text of the badges string resource, so the receiving activity must
		// read it with the same resource.
		extras.putSerializable(getResources().getString(R.string.badges),
				sticker);

		intent.putExtras(extras);

		startActivity(intent);

	}
}
