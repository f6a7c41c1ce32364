/*
 * Shows the event leaderboard as a list ranked by points, each row carrying a shade bar whose
 * width is proportional to the user's points. The bar scale, mPixelPerPoint, is set so the
 * top-ranked row fills mMaxWidth, which onActivityCreated derives from the screen width.
 * triggerDataSync asks DDService for the global leaderboard and starts a groups loader;
 * createCursorLoader then serves either all user points or one group's points sorted by rank, and
 * the groups cursor decides the action bar's navigation mode. The logged-in user's row is tinted
 * with the link color.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.UserPoint;
import me.welretor.image.ImageLoader;
import me.welretor.provider.DDProvider;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * List view for all the points by user in the event
 */
public class LeaderBoardFragment extends CUsersListFragment {

    /**
     * Loader ids kept distinct from each other; ALL_GROUP_ID is the group id that selects every
     * user rather than one group's members.
     */
    private final int USER_POINTS_LIST_LOADER_ID = 212;
    private final int ALL_GROUP_ID = 1;
    private static final int GROUPS_NO_YOUR_MATCHES = 213;
    private ListView mListView;
    private int mLinkColor;
    private int mLoggedInUserId;
    public static final String ARGS = "ARGS";
    private Context mContext;
    RelativeLayout userDetailsLayout;
    /**
     * Width in pixels available to the widest shade bar; zero until onActivityCreated runs.
     */
    private float mMaxWidth = 0;
    /**
     * Stays 0 only until the first row is bound, so getViewImpl derives the scale from that first
     * row alone.
     */
    private int mRowId = 0;
    /**
     * Pixels of bar width per point; while it is 0 every shade bar has width 0.
     */
    private float mPixelPerPoint = 0;

    public static LeaderBoardFragment createFragment() {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so both fields are ready for row binding, highlighting and the
        // sync request.
        mContext = getActivity();
        mLoggedInUserId = StateManager.getUserId(getActivity());
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = getListView();
        mListView.setCacheColorHint(0);
        mListView.setDivider(getResources().getDrawable(
                R.drawable.transparent_color));
        mListView.setFastScrollEnabled(false);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Screen width minus 90 dp; for example 1080 px at density 3 gives 1080 - 270 = 810 px.
        mMaxWidth = screenWidth - (90 * displayMetrics.density);
        mLinkColor = UIUtils.getLinkTextColor(mContext);
    }

    @Override
    protected void onItemSelection(ListView parent, View view, int position, long id) {
        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        // Integer.valueOf throws if the user id is not numeric.
        String userId = cursor.getString(UtilCursor.IUserPointsQuery.USER_ID);
        Intent profileActivity = ProfileDisplayFragmentActivity.createProfileActivityIntent(Integer.valueOf(userId), mContext);
        startActivity(profileActivity);
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        // Binds one leaderboard row from the current cursor position: avatar, name, title, point
        // count and shade bar, then colors it by whether it belongs to the logged-in user.
        UserPoint userPoint = new UserPoint(cursor);

        ImageView imageView = (ImageView) view.findViewById(R.id.user_icon);

        String imageUrl = userPoint.getImageUrl();
        ImageLoader.loadImage(mContext, imageView, this.getImageFetcher(), imageUrl, R.dimen.user_list_image_width, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, R.drawable.no_user_image);

        TextView nameView = (TextView) view.findViewById(R.id.user_name_text);
        nameView.setText(userPoint.getFirstName() + " " + userPoint.getLastName());

        TextView titleView = (TextView) view.findViewById(R.id.user_title_text);
        titleView.setText(userPoint.getTitle());

        TextView pointsView = (TextView) view.findViewById(R.id.user_point_text);

        int points = userPoint.getPoints();
        ImageView shadeImageView = (ImageView) view.findViewById(R.id.point_shade);
        shadeImageView.setVisibility(View.VISIBLE);

        pointsView.setText(points + "");

        // Rows come ordered by rank, so the first row bound normally holds the highest score and
        // fixes the scale: with 810 px and 405 points the scale is 2, and a later 100-point row
        // gets a 200 px bar.
        if (mRowId == 0) {
            calculatePixelPerPoint(points);
            mRowId++;
        }

        setShadeWidth(shadeImageView, points);

        // The logged-in user's row gets link-colored text and the brand shade; every other row
        // gets black text and a grey shade, set in both branches because list rows may be reused
        // for other users.
        if (userPoint.getUserId() == mLoggedInUserId) {
            nameView.setTextColor(mLinkColor);
            titleView.setTextColor(mLinkColor);
            shadeImageView.setImageDrawable(getResources().getDrawable(R.drawable.brand_color_light));
        } else {
            nameView.setTextColor(getResources().getColor(android.R.color.black));
            titleView.setTextColor(getResources().getColor(android.R.color.black));
            shadeImageView.setImageDrawable(getResources().getDrawable(R.drawable.leaderboard_light_grey_color));
        }
    }

    private void calculatePixelPerPoint(int points) {
        // A zero score leaves the previous scale unchanged instead of producing an infinite ratio.
        if (points != 0) {
            mPixelPerPoint = mMaxWidth / (float) points;
        }
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup viewGroup) {
        return getActivity().getLayoutInflater().inflate(R.layout.leaderboard_list_item, viewGroup, false);
    }

    private void setShadeWidth(ImageView shadeImageView, float points) {

        ViewGroup.LayoutParams linearLayoutSpeech = shadeImageView.getLayoutParams();
        // The cast truncates toward zero; for example 2.5 px per point times 3 points gives 7 px.
        int shadeWidth = (int) (mPixelPerPoint * points);
        linearLayoutSpeech.width = shadeWidth;
        shadeImageView.setLayoutParams(linearLayoutSpeech);

    }

    @Override
    protected void triggerDataSync() {
        // Starts the group navigation loader and requests fresh leaderboard data from the service.
        getUserGroups();
        getLeaderboard();

    }

    private void getLeaderboard() {
        // DDService runs the named method with the argument list, here holding only the logged-in
        // user's id, and reports status to this fragment's receiver.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
        intent.putExtra(DDService.STATUS_RECEIVER, this.getReceiver());
        intent.putExtra(DDService.METHOD_NAME, "getGlobalLeaderBoard");
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(mLoggedInUserId);
        intent.putExtra(DDService.METHOD_PARAM, args);
        getActivity().startService(intent);

    }

    @Override
    protected void restartListLoader(Bundle loaderArgs) {
        // Restarting, unlike initLoader, discards the old query so a new group id in loaderArgs
        // takes effect.
        getLoaderManager().restartLoader(USER_POINTS_LIST_LOADER_ID, loaderArgs, this);
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLoaderIndentifier() {
        return USER_POINTS_LIST_LOADER_ID;
    }

    @Override
    protected void startUserGroupLoader() {
        // initLoader reuses an existing groups loader if one already runs under this id.
        getLoaderManager().initLoader(GROUPS_NO_YOUR_MATCHES, null, this);
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        CursorLoader cLoader = null;
        if (id == USER_POINTS_LIST_LOADER_ID) {
            Uri loadeUri = Uri.EMPTY;
            // Missing or empty args and group id 1 both load every user's points; any other id
            // loads only that group's members. Either way rows are sorted by rank ascending, which
            // the shade scaling relies on.
            if (args != null && !args.isEmpty()) {
                long groupid = args.getLong("id");
                if (groupid == ALL_GROUP_ID) {
                    loadeUri = DDProvider.UserPointTable.CONTENT_URI;
                } else {
                    loadeUri = DDProvider.UserTable.buildGetUserPointsInGroup(String.valueOf(groupid));
                }
            } else {
                loadeUri = DDProvider.UserPointTable.CONTENT_URI;
            }
            cLoader = new CursorLoader(getActivity(), loadeUri,
                    UtilCursor.IUserPointsQuery.PROJECTION, null, null,
                    "user_points.rank ASC");
        } else if (id == GROUPS_NO_YOUR_MATCHES) {
            // Groups sort with group 0 first, group 1 second, then the rest by name.
            cLoader = new CursorLoader(getActivity(),
                    DDProvider.GroupsTable.NO_YOUR_MATCHES_CONTENT_URI,
                    UtilCursor.IGroupsQuery.PROJECTION, null, null, "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
        } else {
            cLoader = super.createCursorLoader(id, args);
        }
        return cLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        if (loader.getId() == USER_POINTS_LIST_LOADER_ID) {
            if (cursor != null && getAbstractAdapter() != null) {
                // After the swap the scale is recomputed from the first row's points column, so
                // each new load sizes bars against its own top score.
                getAbstractAdapter().swapCursor(cursor);

                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        calculatePixelPerPoint(cursor.getInt(cursor.getColumnIndex("points")));
                    }
                }
            }
        } else if (loader.getId() == GROUPS_NO_YOUR_MATCHES) {
            // With groups present the action bar switches to navigation mode 1 and hides its
            // title; with none it returns to mode 0 and shows the title.
            if (cursor.getCount() > 0) {
                informActionBarModeChange(1);
                getFlockActionBar().setDisplayShowTitleEnabled(false);
                getUserGroupNavigationCursorAdapter().swapCursor(cursor);
            } else {
                informActionBarModeChange(0);
                getFlockActionBar().setDisplayShowTitleEnabled(true);
            }
        }
    }
}
