/*
 * Shows the topics of one subject and opens the right items screen for the one tapped.
 * `initializeOnCreate` needs the subject id in the `ARGS` extra, loads a placeholder image named
 * by the "icon" extra, and then hands off to the base class. `performGetItems` fetches up to 200
 * topics per page and sorts them by name. In update mode a tap opens an item picker for a result.
 * `onActivityResult` forwards a picked item to whoever started this screen.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Item;
import me.welretor.api.model.ListType;
import me.welretor.api.model.Topic;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiCallCompletedEvent;
import me.welretor.image.ImageFetcher;
import me.welretor.image.ImageLoader;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.ItemsWithTimingFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.ImageDownloader;

public class SubjectsListFragment extends ListSearchFragment<Topic> {

	private static final String INTENT_ARG_CALLER = "CALLER";
	private static final String INTENT_ARGS = "ARGS";
	private static final String INTENT_TITLE = "TITLE";
	private static final String INTENT_ARG_HAS_ORDER = "HAS_ORDER";
	private static final String INTENT_ARG_LIST_TITLE = "LIST_TITLE";
	private static final String IS_INTENT_UPDATE="isUpdate";
	/**
	 * Parsed from the `ARGS` string extra, and sent with every topic request.
	 */
	private int subjectId;
	/**
	 * From the `isUpdate` extra, default false. When true, taps open the item picker instead of an
	 * items screen.
	 */
	private boolean isUpdate;
	/**
	 * Read from the config assets zip and used as both loading and error image. It stays null when
	 * the read fails.
	 */
	private Drawable errorDrawable;
	
	private ImageFetcher mImageFetcher;
	
	/**
	 * Builds an intent for the description items screen. The topic id is stored as a string under
	 * `ARGS`, the same form `initializeOnCreate` reads back.
	 */
	public static Intent createIntent(Context context, String title, int callerResourceId, int topicId, boolean hasOrder, String listTitle) {
		Intent intent = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
		intent.putExtra(INTENT_ARG_CALLER, callerResourceId);
		intent.putExtra(INTENT_ARGS, String.valueOf(topicId));
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_ARG_HAS_ORDER, hasOrder);
		intent.putExtra(INTENT_ARG_LIST_TITLE, listTitle);
		return intent;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		
	}

	protected void initializeOnCreate() {
		Intent i = getIntent();
		String subjectIdStr = getIntent().getStringExtra(INTENT_ARGS);
		// Without a subject id the screen shows a toast and closes. Returning early skips the base
		// initialisation, so no fetch starts.
		if (subjectIdStr == null) {
			Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		String errorImage = getIntent().getStringExtra("icon");
		try {
			// A failure here is reported but not fatal; the list then loads without a placeholder
			// image.
			errorDrawable = CloudConfigFileManager.readImageFromAssetsZip(errorImage, getActivity(), CloudConfigFileManager.ImageType.GRID);
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
		}
		
		this.subjectId = Integer.parseInt(subjectIdStr);
		this.isUpdate=i.getBooleanExtra(IS_INTENT_UPDATE, false);
		
		setmImageFetcher(WelreTorApplication.getThumNailImageFetcher(getActivity()));
		// The loading bitmap is set only when the placeholder image was read.
		if(errorDrawable != null)
			getmImageFetcher().setLoadingImage(((BitmapDrawable) errorDrawable).getBitmap());
		
		// Runs after `subjectId` and the image fetcher are set, so anything the base class starts
		// can use them.
		super.initializeOnCreate();
	}
	
	/**
	 * Left empty, so this list keeps its empty view unchanged when a call completes.
	 */
	@Override
	protected void changeEmptyListView(ApiCallCompletedEvent event) {
	}

	@Override
	protected void performGetItems(final String keywords, final int pageNumber) {
		ApiCaller<List<Topic>> caller = new ApiCaller<List<Topic>>(getActivity(), getBaseActivity().getString(R.string.get_subjects)) {

			@Override
			protected List<Topic> callApi(Object... o) throws ResponseException {
				// `o[0]` is the boxed `subjectId` from `doCall`. Sorting happens per fetched page,
				// so names are ordered within each page of up to 200.
				List<Topic> listTopics = ServerApi.getTopicsInSubject((Integer) o[0], 200, pageNumber);
				Topic.sortByName(listTopics);
				return listTopics;
			}

			@Override
			protected void onCallback(List<Topic> result, Object... o) {
				updateList(result, pageNumber);
			}
			
			protected void onUserCancelation() {
				super.onUserCancelation();
				// Cancelling the load also closes the screen.
				SubjectsListFragment.this.getActivity().finish();
			}

			@Override
			protected void onError(ResponseException exception) {
				super.onError(exception);
			}

		};
		caller.doCall(subjectId, keywords);
	}
	
	@Override
	protected ListAdapter createAdapter(Context context, List<Topic> listBusiness) {
		return super.createAdapter(context, listBusiness);
	}
	
	@Override
	protected void performPlaceSelection(Object business) {
		if (business instanceof Topic) {

			Topic topic = (Topic) business;
			  if(isUpdate) {			
				  Intent intent = new Intent (getActivity(),HyveItemsWithTimingsFragmentActivity.class );
				  intent.putExtra(INTENT_ARGS,String.valueOf(topic.getTopicId()));
				  intent.putExtra(IS_INTENT_UPDATE, true);
				  // Request code 0. The picked item comes back through `onActivityResult`.
				  startActivityForResult(intent, 0);
			  }
			  else {
				 startItemsActivity(topic);
			  }
		} else {
			Log.w(getClass().getName(), getBaseActivity().getString(R.string.expecting_business_object_));
		}
	}

	protected void startItemsActivity(Topic topic) {
		Intent intent;
		// The tag is compared without regard to case, so "chronological" also picks the timing
		// screen. An Agenda list type picks it too, and only that screen is given the topic image
		// URL.
		if (topic.getTitleTags().equalsIgnoreCase("Chronological") || topic.getLisType() == ListType.Agenda) {
			intent = ItemsWithTimingFragmentActivity.createIntent(getActivity(), topic.getTopicId(), true, topic.getName(), subjectId, topic.getImageUrl());				
		} else {
			intent = ItemsWithDescriptionFragmentActivity.createIntent(getActivity(), topic.getTopicId(), true, topic.getName(), subjectId);				
		}
		startActivity(intent);
	}

	@Override
	protected void fillViewCache(ViewCache viewCache, Topic topic, BaseAdapter adapter, int pageNumber, ImageDownloader imageDownloader) {
		
		TextView textView = viewCache.getTextView();
		// Topic names may contain HTML markup, which is rendered rather than shown as text.
		textView.setText(Html.fromHtml(topic.getName()));
		
		TextView descView = viewCache.getInfoView();
		String desc = topic.getDescription();
		// Only a null description hides the line; an empty string still shows an empty line.
		if (desc != null) {
			descView.setText(desc);
			descView.setVisibility(View.VISIBLE);
		} else {
			descView.setVisibility(View.GONE);
		}
		
		ImageView imageView = viewCache.getImageView();
		// Scales the image to fit the view, falling back to `errorDrawable`, which may be null.
		ImageLoader.loadImage(getActivity(), imageView, getmImageFetcher(), topic.getImageUrl(), ImageLoader.PicassoScaleOptions.FIT, errorDrawable);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful pick is forwarded. The item is added to this screen's own intent,
		// returned as its result, and the screen then closes. Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = getIntent();
			intent.putExtra("item", (Item) data.getSerializableExtra("item"));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	public ImageFetcher getmImageFetcher() {
		return mImageFetcher;
	}

	public void setmImageFetcher(ImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}

}
