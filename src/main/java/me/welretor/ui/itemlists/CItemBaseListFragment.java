/*
 * Lists the items of one topic from a content provider and binds each row to a generic list item
 * with a name, a time period or plain-text description, and an image. The topic id comes from the
 * intent, either from the third path segment of a search URI or from the ARGS extra. That id
 * drives the loader URI, the search URI, the add-item screen and the DDService "getItemsInTopic"
 * sync call. A tap opens the item's details, and subclasses can change that by overriding
 * startItemOnClickActivity and isAgenda.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import me.dd.cache.service.DDService;
import me.welretor.NewItemActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageLoader;
import me.welretor.provider.DDProvider;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang.StringUtils;

public class CItemBaseListFragment extends AbstractListView implements UtilCursor.IItemsQuery,UtilCursor.ISessionTracksQuery {

    public static final String INTENT_ARGS = "ARGS";
    public static final int ITEM_LIST_FRAGMENT_IDENTIFIER = 1;
    private static final String ID_KEY = "id";
    /**
     * The lazy .*? ends each match at the first '>', so in "<img src=a><b>x</b>" only "<img
     * src=a>" is removed.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img.*?>",Pattern.CASE_INSENSITIVE);
    private String topicId;
    private Context mContext;
    private ActionBar mActionBar;
    /**
     * Stays null when no event config exists; it is passed as is to DateUtils.getPeriod.
     */
    private String mEventTimeZone;
    /**
     * Returned by the base isAgenda(Cursor); subclasses may decide from the cursor instead.
     */
    private boolean isAgenda = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already non-null if the superclass calls back into
        // methods here that use it, such as getIntentArgs.
        mContext = getActivity();

        super.onCreate(savedInstanceState);
        mActionBar = getFlockActionBar();
        Admin admin = CloudConfigFileManager.getEventConfig(mContext);
        if (admin != null)
            mEventTimeZone = admin.getTimeZone();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.item_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem addItem = menu.findItem(R.id.menu_add_item);

        if (addItem != null){

            // The item is only ever hidden here; when adding is allowed, its visibility is left as
            // the menu resource defines it.
            if (!getCanAdd()) {
                addItem.setVisible(false);
            }

        }

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;

        // Returning true marks the add action as consumed; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_add_item) {
            addNewItem();
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }


    @Override
    protected void onItemSelection(ListView l, View v, int position, long id) {
        startItemOnClickActivity(l, v, position, id);
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {

        final View view = getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false);
        return view;
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        final TextView descTextView = (TextView) view.findViewById(R.id.generic_list_item_description);
        final TextView text = (TextView) view.findViewById(R.id.generic_list_item_text);
        text.setText(cursor.getString(UtilCursor.IItemsQuery.NAME));
        // Row views are reused, so a description hidden for an earlier untimed row must be made
        // visible again here.
        descTextView.setVisibility(View.VISIBLE);
        if (UtilCursor.hasTimings(cursor)) {
            Date endDate = new Date(cursor.getLong(UtilCursor.IItemsQuery.ITEM_END_TIME));
            Date startDate = new Date(cursor.getLong(UtilCursor.IItemsQuery.ITEM_START_TIME));
            // Past-ness is judged by the end time, so an item that has started but not ended still
            // shows its period in the event time zone and the darker colour.
            boolean isInPast = DateUtils.isInPast(endDate);
            if (!isInPast) {
                descTextView.setTextColor(getResources().getColor(R.color.dark_text_color));
                descTextView.setText(DateUtils.getPeriod(startDate, endDate, mEventTimeZone));
            } else {
                descTextView.setText(DateUtils.getFriendlyTime(endDate));
                descTextView.setTextColor(getResources().getColor(R.color.text_color));
            }

        } else {
            String description = null;
            if (UtilCursor.hasDescription(cursor)) {
                description = cursor.getString(UtilCursor.IItemsQuery.DESCRIPTION);
                // strip images, then flatten the HTML to plain text
                description = Html.fromHtml(IMG_PATTERN.matcher(description).replaceAll("")).toString();
                descTextView.setText(description);
            } else {
                descTextView.setVisibility(View.GONE);
            }
        }


        final ImageView imageView = (ImageView) view.findViewById(R.id.generic_list_item_icon);

        final String imageUrl = cursor.getString(UtilCursor.IItemsQuery.IMAGE_URL);
        // The image falls back in order: the row's own URL, then the TOPIC_URL intent extra, then
        // the error icon.
        if (StringUtils.isEmpty(imageUrl)) {
            final String topicImageUrl = getIntent().getStringExtra("TOPIC_URL");
            if (StringUtils.isEmpty(topicImageUrl)) {

                imageView.setImageDrawable(getErrorIcon());
            } else {
                getImageFetcher().loadImage(topicImageUrl, imageView);
            }
        } else {
            ImageLoader.loadImage(mContext, imageView, getImageFetcher(), imageUrl, R.dimen.generic_list_image_width, ImageLoader.PicassoScaleOptions.CENTER_INSIDE, getErrorIcon());
        }
    }


    @Override
    protected boolean getCanAdd() {
        // Adding is allowed only in a bundled app whose cloud config does not enable
        // DISABLE_ITEM_ADDITIONS; the setting is read as false when absent.
        if (StateManager.isBundledApp(getActivity())) {
            return !CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.DISABLE_ITEM_ADDITIONS, false);
        }
        return false;
    }

    @Override
    protected void addNewItem() {
        // A new item cannot be tied to a topic without an id, so the screen reports a
        // configuration error and closes.
        if (getTopicId() == null) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        final Intent intent = new Intent(getActivity(), NewItemActivity.class);
        intent.putExtra("topicId", getTopicId());

        startActivity(intent);
    }

    @Override
    protected CursorLoader createCursorLoader(int loaderId, Bundle loaderArgBundle) {
        CursorLoader mCursorLoader;
        // Both branches use the same projection and ordering. The CASE key puts rows with a null
        // startUTCDate last, so start dates null, 200, 100 come out as 100, 200, null.
        if (!isSearch()) {
            final Uri itemsUri = DDProvider.BusinessTable.buildGetByTopicUri(getTopicId());
            mCursorLoader =  new CursorLoader(getActivity(), itemsUri, getProjections(), null, null, "case when startUTCDate is  null then 1 else 0 end , startUTCDate");
        } else {
            final Uri itemsUri = getIntent().getData();
            mCursorLoader =  new CursorLoader(getActivity(), itemsUri, getProjections(), null, null, "case when startUTCDate is  null then 1 else 0 end , startUTCDate");
        }

        return mCursorLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Only this fragment's loader (id 1) is handled; results from any other loader id are
        // ignored.
        if (loader.getId()==ITEM_LIST_FRAGMENT_IDENTIFIER) {
            super.onLoadFinished(loader, cursor);
            getAbstractAdapter().notifyDataSetChanged();
        }
    }
    protected boolean isAgenda(Cursor cursor) {
        return isAgenda;
    }

    @Override
    protected void triggerDataSync() {

        // The key combines the runtime class name with the topic, e.g. "CHyveListFragment42", so
        // each subclass and topic pair keeps its own sync time.
        StateManager.setSyncTime(mContext, getClass().getSimpleName() + getTopicId());

        final Intent intent = new Intent(Intent.ACTION_SYNC, null, mContext, DDService.class);

        intent.putExtra(DDService.STATUS_RECEIVER, getReceiver());
        intent.putExtra(DDService.METHOD_NAME, "getItemsInTopic");

        final ArrayList<Object> parameters = new ArrayList<Object>();

        // The topic id is sent only when non-empty, giving [42, 1000, 1] or just [1000, 1].
        // Integer.valueOf throws NumberFormatException for a non-numeric id.
        if (getTopicId() != null && !"".equals(getTopicId())) {
            parameters.add(Integer.valueOf(getTopicId()));
        }

        parameters.add(Integer.valueOf(1000));
        parameters.add(Integer.valueOf(1));

        intent.putExtra(DDService.METHOD_PARAM, parameters);

        getActivity().startService(intent);
    }

    protected void startItemOnClickActivity(ListView l, View v, int position, long id) {
        // Reads the id from the tapped row through the adapter's cursor, which getItem positions
        // at that row.
        int businessId = ((Cursor) getAbstractAdapter().getItem(position)).getInt(UtilCursor.IItemsQuery.ITEM_ID);
        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(businessId, mContext);
        startActivity(intent);
    }

    private String[] getProjections() {
        return UtilCursor.IItemsQuery.PROJECTION;
    }

    @Override
    protected int getLoaderIndentifier() {
        return ITEM_LIST_FRAGMENT_IDENTIFIER;
    }

    @Override
    protected void getIntentArgs() {
        // A search URI carries the topic id as its third path segment, so for path x/y/42 the
        // topic id is "42".
        if(isSearch()){
            final Uri uri = getIntent().getData();
            setTopicId(uri.getPathSegments().get(2));
        }else{
            String args = getIntent().getStringExtra(INTENT_ARGS);
        if (args == null) {
            Toast.makeText(mContext, R.string.error_bad_screen_configuration_,
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        setTopicId(args);}
    }

    @Override
    protected boolean isSearch() {
        boolean isSearch = false;
        // Without an intent or a data URI the screen is treated as a plain topic listing.
        if (getIntent() != null) {
            final Uri uri = getIntent().getData();
            if (uri != null) {
                isSearch = DDProvider.BusinessTable.isBusinessSearch(uri);
            }
        }

        return isSearch;
    }

    @Override
    protected void goSearch() {
        final Bundle bundle = createSearchBundle();

        // The bundle travels as app search data, with no initial query, and false for the last
        // argument keeps the search inside this app.
        getActivity().startSearch(null, false, bundle, false);

    }


    protected Bundle createSearchBundle() {
        final Bundle bundle = new Bundle();

        bundle.putString("URI", DDProvider.BusinessTable.buildSearchUri(
                getTopicId(), null).toString());
        return bundle;
    }

    @Override
    protected int getGroupColumn() {
        // Index into IItemsQuery.PROJECTION, the same position CHyveListFragment reads as the
        // name.
        return 3;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.list_section_separator;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
