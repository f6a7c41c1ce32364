/*
 * Shows a form for rating and commenting on one item, then sends the review and stores the result
 * locally. The form view is built from the Item passed in the arguments, and initialize then
 * fetches the user's earlier rating and the business in the background. updateView fills the form
 * from those and keeps ratingId and business for later use. The check menu action runs
 * performAddReview, which refuses to send until business is loaded and passes the form values to a
 * Reviewer. When a rating comes back, UpdateRatingTask writes the rater and the rating into the
 * content provider, and the activity closes.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.action.Reviewer;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.model.Item;
import me.welretor.api.model.ItemRating;
import me.welretor.api.model.User;
import me.welretor.api.services.ResponseException;
import me.welretor.image.ImageLoader;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;

import org.apache.commons.lang.StringUtils;

public class AddReviewFragment extends BaseFragment {

	/**
	 * Request code handed to startActivityForResult when the camera capture intent is launched.
	 */
	private static final int TAKE_PICTURE = 1;

	public static final String ITEM = "ITEM";

	private Item mItem;
	private Activity mActivity;
	private EditText mCommentField;

	private TextView txtName;
	private Uri outputFileUri;
	private Business business;
	private String userName;
	/**
	 * -1 means the user has no earlier rating for this item; updateView replaces it with the
	 * loaded rating's id, and it is passed to every Reviewer call.
	 */
	private int ratingId = -1;

	private ImageView imgBusiness;
	private RatingBar ratingBar;

	public static AddReviewFragment createFragment(Item item) {
		Bundle args = new Bundle();
		args.putSerializable(ITEM, item);
		AddReviewFragment fragment = new AddReviewFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	public static Intent createIntent(Context context, Item item){
		Intent intent = new Intent(context, AddReviewActivity.class);
		intent.putExtra(ITEM, item);
		return intent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		setFlockActionBarTitle(R.string.add_review);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.add_review, container, false);

		mActivity = getActivity();

		// The Item argument must be present; if it is missing, mItem is null and the getImageUrl
		// call below throws.
		mItem = (Item) getArguments().getSerializable(ITEM);
		this.userName = StateManager.getUserName(mActivity);

		imgBusiness = (ImageView) v.findViewById(R.id.add_review_placeImage);

		mCommentField = (EditText) v
				.findViewById(R.id.add_review_comments_editText);

		txtName = (TextView) v.findViewById(R.id.add_review_nameText);

		// With a blank image URL the image view is removed from the layout instead of showing the
		// error icon.
		if (!StringUtils.isBlank(mItem.getImageUrl())) {
			ImageLoader.loadImage(getActivity(), imgBusiness,
					WelreTorApplication.getFullImageFetcher(getActivity()),
					mItem.getImageUrl(), ImageLoader.PicassoScaleOptions.FIT,
					Utils.getErrorIcon(getActivity(), getArguments()));
		} else {
			imgBusiness.setVisibility(View.GONE);
		}

		// Add Business Rating Bar
		ratingBar = (RatingBar) v.findViewById(R.id.add_review_ratingBar);
		// Starts at 5 and is replaced only if updateView finds an earlier rating.
		ratingBar.setRating(5);
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						if (fromUser) {
							// A user drag down to 0 is raised to 1, so a review always carries at
							// least one star; programmatic setRating calls report fromUser false
							// and skip this branch.
							if (rating == 0) {
								rating = 1;
							}

							ratingBar.setRating(rating);
						}
					}
				});

		// Starts the background load; business stays null until onCallback runs, which is what
		// performAddReview checks.
		initialize(mItem.getItemId());

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		inflater.inflate(R.menu.add_review_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

		case R.id.menu_check:
			performAddReview();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	protected void initialize(int itemId) {
		final ApiCaller<Business> apiCaller = new ApiCaller<Business>(mActivity,
				getActivity().getString(R.string.get_business),
				getResources().getString(R.string.loading), "") {

			// Carries the rating found in callApi over to onCallback; it stays null if the lookup
			// failed or found nothing.
			private ItemRating itemRating;

			@Override
			protected Business callApi(Object... params) throws ResponseException {
				// A failed rating lookup is only logged, so the form still opens without an
				// earlier rating; only a failure of getBusinessById reaches onError.
				try {
					ItemRating rating = ServerApi.getItemRating(
							(Integer)params[0],
							StateManager.getUserId(mActivity));
					if (rating != null) {
						this.itemRating = rating;

					}
				} catch (ResponseException e) {

					// error codes 701-712 are expected and only logged as info
					if (e.getErrorCode() >= 701
							&& e.getErrorCode() <= 712) {
						Log.i(AddReviewFragment.class.getSimpleName(), e.getMessage());
					} else {
						Log.w(AddReviewFragment.class.getSimpleName(), e.getMessage());
						e.printStackTrace();
					}

				}

				// params[0] is the item id given to doCall, used here as the business id too.
				return ServerApi.getBusinessById((Integer)params[0]);
			}

			@Override
			protected void onCallback(Business result, Object... params) {
				updateView(itemRating, result);
				
				
			}

			@Override
			protected void onError(ResponseException e) {
				super.onError(e);
				// Without a business the form cannot be submitted, so the screen is closed on a
				// load failure.
				mActivity.finish();
			}
			
		};
		
		apiCaller.doCall(itemId);

	}

	protected void updateView(ItemRating rating, Business business) {

		this.business = business;

		this.ratingId = rating != null ? rating.getRatingId() : -1;

		if (rating != null) {
			ratingBar.setRating(rating.getRating());
			if (!StringUtils.isBlank(rating.getComments())) {
				mCommentField.setText(rating.getComments());
				// Puts the cursor after the restored comment so typing continues at the end.
				mCommentField.setSelection(rating.getComments().length());
			}
		}

		txtName.setText(business.getName());
	}

	protected void performAddReviewComment() {

		Reviewer reviewer = new Reviewer(mActivity) {
			@Override
			protected void onItemRating(ItemRating itemRating) {

				updateView(itemRating, business);
				new UpdateRatingTask().execute(itemRating);
			}
		};

		// The star value is rounded to an int, e.g. 3.5 becomes 4.
		reviewer.show(ratingId, business.getItemId(), userName,
				Math.round(ratingBar.getRating()), false, false, null);

	}
	
	protected class UpdateRatingTask extends AsyncTask<ItemRating, Void, Void>{
		@Override
		protected Void doInBackground(ItemRating... params) {
			ItemRating itemRating = params[0];
			Uri uri = DDProvider.ItemRatingsTable.buildRatingsForItemUri(""+itemRating.getItemId());
			ContentResolver cr = mActivity.getContentResolver();
			// the list joins each rating to its user, so the rater goes in first, as a sync of the ratings does
			cr.insert(DDProvider.UserTable.CONTENT_URI, User.getContentValuesForUser(itemRating.getUser()));
			// The rating row is inserted under the item-specific ratings URI, after its user row.
			cr.insert(uri, DDProvider.getContentValuesForItemRating(itemRating));
			
			return null;
		}
	}

	protected void performAddReview() {
		// Guards against a tap on the check action before initialize has delivered the business or
		// after it failed.
		if (mActivity == null || business == null) {
			Toast.makeText(getActivity(),
					getString(R.string.item_not_loaded),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Reviewer reviewer = new Reviewer(mActivity) {
			@Override
			protected void onItemRating(ItemRating itemRating) {
				// A null rating leaves the form open so the user can try again.
				if (itemRating != null) {
					new UpdateRatingTask().execute(itemRating);
					if(mActivity != null){
						mActivity.finish();
					}
				}
			}
		};
		// Falls back to an empty comment when the field has no text.
		String text = "";
		if (mCommentField.getText() != null)
			text = mCommentField.getText().toString();

		// Sends the typed comment with the rounded star value; with no earlier rating ratingId is
		// -1.
		reviewer.postReview(ratingId, business.getItemId(), userName,
				Math.round(ratingBar.getRating()), false, false, text, null);

	}

	@SuppressWarnings("unused")
	protected void launchPhoto() {
		// The capture target is a new file on external storage named from the item id and the
		// current time in milliseconds, so repeated shots do not overwrite each other; business
		// must already be loaded or this line throws.
		outputFileUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "review_"
				+ business.getItemId() + "_photo_"
				+ System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		Log.w(getClass().getName(),
				"Start take picture uri=" + outputFileUri.getPath());
		startActivityForResult(intent, TAKE_PICTURE);

	}

}
