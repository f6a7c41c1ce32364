/*
 * Lists the topics of one subject, sorted by name ignoring case. Rows show the name, an optional
 * HTML description and an image. The subject id comes from the third path segment of a search URI
 * or from the ARGS extra, and the isUpdate extra decides what a tap does. In update mode the
 * tapped topic opens HyveItemsWithTimingsFragmentActivity for a result, and onActivityResult
 * passes the returned "item" back to this screen's caller. Otherwise it opens
 * ItemsWithTimingFragmentActivity. Taps do nothing unless the user is logged in.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.dd.cache.service.DDService;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.Item;
import me.welretor.provider.DDProvider;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.ItemsWithTimingFragmentActivity;

import org.apache.commons.lang.StringUtils;

public class CSubjectListFragment extends AbstractListView implements UtilCursor.ITopicsQuery {


    /**
     * Loader id kept apart from the item list's id 1, so each fragment's onLoadFinished can tell
     * its own loader.
     */
    private static final int SUBJECT_LIST_IDENTIFIER = 256;
    private static final String INTENT_ARGS ="ARGS";
    /**
     * Read in getIntentArgs and forwarded as true to the child activity in update mode.
     */
    private static final String IS_INTENT_UPDATE ="isUpdate";
    private String subjectId;
    private boolean isUpdate;

    @Override
    protected boolean isSearch() {
        final Uri uri = getIntent().getData();
        return uri == null ? false : DDProvider.TopicTable
                .isTopicSearch(uri);
    }

    @Override
    protected void onItemSelection(ListView l, View v, int position, long id) {
        if (StateManager.isLoggedIn(getActivity())) {
        	// The update path starts the child for a result; the other path starts it without
        	// waiting for one.
        	if(isUpdate){
        		String topicId = ((Cursor) getAbstractAdapter().getItem(position)).getString(UtilCursor.ITopicsQuery.TOPIC_ID);
                final Intent intent = new Intent(getActivity(), HyveItemsWithTimingsFragmentActivity.class);
                intent.putExtra(INTENT_ARGS, topicId);
                intent.putExtra(IS_INTENT_UPDATE, true);
                // The request code is not checked later; onActivityResult reacts to any OK result.
                startActivityForResult(intent, 0);
        		
        		
        	}else{
            	startItemOnClickActivity(l, v, position, id);
        	}
        }
    }

    private void startItemOnClickActivity(ListView l, View v, int position, long id) {
    	Cursor c = (Cursor) getAbstractAdapter().getItem(position);
        
        // Here the topic id is read as an int, while the update path reads the same column as a
        // String.
        int topicId = c.getInt(UtilCursor.ITopicsQuery.TOPIC_ID);
        String topicName =c.getString(UtilCursor.ITopicsQuery.NAME);
        String topicImageUrl =c.getString(UtilCursor.ITopicsQuery.IMAGE_URL);
      // subjectId is parsed with Integer.valueOf, which throws NumberFormatException for a null or
      // non-numeric id.
      Intent intent = ItemsWithTimingFragmentActivity.createIntent(
    		  getActivity(),	
      		topicId,
      		true,
      		topicName,
      		Integer.valueOf(subjectId),
      		topicImageUrl);
    // The cast requires getErrorIcon to return a BitmapDrawable; any other drawable throws
    // ClassCastException.
    intent.putExtra("ICON", ((BitmapDrawable) getErrorIcon()).getBitmap());
    
      startActivity(intent);
    }


    @Override
    protected CursorLoader createCursorLoader(int loaderId, Bundle loaderArgBundle) {
        CursorLoader mCursorLoader;
    	if (!isSearch()) {
            final Uri itemsUri = DDProvider.TopicTable.buildGetBySubjectId(subjectId);
            // COLLATE NOCASE sorts "apple", "Banana", "cherry" in that order rather than putting
            // the capital B first.
            mCursorLoader = new CursorLoader(getActivity(), itemsUri, UtilCursor.ITopicsQuery.PROJECTION, null, null, "name COLLATE NOCASE");
        } else {

            final Uri itemsUri = getIntent().getData();
            mCursorLoader =  new CursorLoader(getActivity(), itemsUri, UtilCursor.ITopicsQuery.PROJECTION, null, null, "name COLLATE NOCASE");
        }
        return mCursorLoader;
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
        
        text.setText(cursor.getString(UtilCursor.ITopicsQuery.NAME));
        
        // Visibility is set in both branches because row views are reused between topics.
        if (UtilCursor.hasSubjectDescription(cursor)) {
        	descTextView.setText(Html.fromHtml(cursor.getString(UtilCursor.ITopicsQuery.DESCRIPTION)));
        	descTextView.setVisibility(View.VISIBLE);
        } else {
        	descTextView.setVisibility(View.GONE);
        }
        
        final ImageView imageView = (ImageView) view.findViewById(R.id.generic_list_item_icon);
        final String imageUrl = cursor.getString(UtilCursor.ITopicsQuery.IMAGE_URL);
        // Unlike the item list, an empty URL has no topic fallback and goes straight to the error
        // icon.
        if(StringUtils.isEmpty(imageUrl)){
        	imageView.setImageDrawable(getErrorIcon());
        }else{
        	getImageFetcher().loadImage(imageUrl, imageView);
        }
        
    }

    @Override
    protected void getIntentArgs() {
        if(isSearch()){
            final Uri uri = getIntent().getData();
            // For a search URI with path x/y/7, the subject id is "7".
            subjectId = uri.getPathSegments().get(2);
        }else{
            String args = getIntent().getStringExtra(INTENT_ARGS);
            if (args == null) {
                Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_,
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            subjectId = args;
        }
        
        // Read after either branch, so search screens can run in update mode too; it defaults to
        // false.
        isUpdate = getIntent().getBooleanExtra(IS_INTENT_UPDATE,false);
        
    }


    @Override
    protected int getLoaderIndentifier() {
        return SUBJECT_LIST_IDENTIFIER;
    }

    @Override
    protected void triggerDataSync() {
        // The key combines the runtime class name with the subject id, so each subject keeps its
        // own sync time.
        StateManager.setSyncTime(getActivity(), getClass().getSimpleName()
                + subjectId);

        final Intent intent = new Intent(Intent.ACTION_SYNC, null,
                getActivity(), DDService.class);

        intent.putExtra(DDService.STATUS_RECEIVER, getReceiver());
        intent.putExtra(DDService.METHOD_NAME, "getTopicsInSubject");

        final ArrayList<Object> parameters = new ArrayList<Object>();

        // The subject id is sent only when non-empty, giving [7, 500, 1] or just [500, 1].
        if (subjectId != null && !"".equals(subjectId)) {
            parameters.add(Integer.valueOf(subjectId));
        }

        parameters.add(Integer.valueOf(500));
        parameters.add(Integer.valueOf(1));

        intent.putExtra(DDService.METHOD_PARAM, parameters);

        getActivity().startService(intent);

    }

    @Override
    protected void goSearch() {
        final Bundle bundle = new Bundle();
        // The second argument is passed as null; the subject id scopes the search.
        bundle.putString("URI", DDProvider.TopicTable.buildTopicSearchUri(
                subjectId, null).toString());
        getActivity().startSearch(null, false, bundle, false);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        getActivity();
        // Only OK results are passed on. The returned item is copied into this activity's own
        // intent and returned with RESULT_OK before closing, so a chain of pickers unwinds back to
        // the first caller. A cancelled child leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = getIntent();
            Item mItem = (Item) data.getSerializableExtra("item");
            intent.putExtra("item", mItem);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

    }

    @Override
    protected int getGroupColumn() {
        // Index into ITopicsQuery.PROJECTION that is handed to the base class along with the
        // header layout.
        return 3;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.list_section_separator;
    }

}
