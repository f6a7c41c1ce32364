/*
 * Performs a check-in at a business from values carried in the launch intent, then shows the
 * outcome: points earned, a breakdown of point reasons, a ranking table, any unlocked badges and,
 * when present, an offer dialog. onCreate turns the fragment arguments back into an Intent, and
 * onCreateView either restores a saved Checkin and redraws it or reads the extras written by
 * createIntent and calls performCheckin. The CheckIner callback stores the result in mCheckin and
 * calls updateView, or moves to the check-in feed when the cloud config setting is off. The fields
 * root, scrollView and typedArray are set in onCreateView and read by updateView, so updateView
 * needs onCreateView to have run first.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.CheckIner;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.Checkin;
import me.welretor.api.model.PointsSplit;
import me.welretor.api.model.Sticker;
import me.welretor.api.model.UserPoint;
import me.welretor.api.services.ImageUploadService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageFetcher;
import me.welretor.image.Utils;
import me.welretor.provider.DDProvider;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.phone.CheckedInFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.ImageDownloader;
import me.welretor.util.LogUtils;
import me.welretor.util.UserHelper;
import me.welretor.views.BadgesAdapter;

import org.apache.commons.lang.StringUtils;

public class CheckedInFragment extends BaseFragment{
	
	private static final String TAG = LogUtils.getTag(CheckedInFragment.class);
	
	/**
	 * Intent extra keys written by createIntent and read back in onCreateView; both sides must use
	 * the same constants.
	 */
	public static final String ITEM_ID = "CHECKIN_ITEM_ID";
	public static final String SHOUT = "CHECKIN_SHOUT";
	public static final String PHOTO_URI = "CHECKIN_PHOTO_URI";
	public static final String TO_FACEBOOK = "CHECKIN_TO_FACEBOOK";
	public static final String TO_TWITTER = "CHECKIN_TO_TWITTER";
	public static final String TO_LINKED_IN = "CHECKIN_TO_LINKED_IN";
	public static final String CHECKIN_ASSOCIATIONS = "CHECKIN_ASSOCIATIONS";
	
	/**
	 * Resource array whose element 0 decides whether the leaderboard button and the ranking table
	 * are shown; a missing value counts as true.
	 */
	private TypedArray typedArray;
	private View scrollView;
	private String checkinId;
	private int businessId;
	private Intent intent;
	private View root;
	private Activity mActivity;
	/**
	 * Request code passed to startActivityForResult by launchPhoto.
	 */
	private static final int TAKE_PICTURE = 1;
	private Uri outputFileUri;
	public static final String CHECKIN = "CHECKIN";
	/**
	 * Last successful check-in result; saved under the CHECKIN key in onSaveInstanceState and
	 * restored in onCreateView so the screen can be redrawn without checking in again.
	 */
	private Checkin mCheckin;
	
	/**
	 * An empty photo list is stored as null, which performCheckin treats as no upload and a photo
	 * count of 0; photo itself must not be null because isEmpty is called on it. Null associations
	 * become an empty list.
	 */
	public final static Intent createIntent(Context caller, int businessId, String shout,ArrayList<Uri> photo, boolean facebook, boolean twitter, boolean linkedIn, ArrayList<CheckInAssociation> checkinassociations) {
		Intent intent = new Intent(caller, CheckedInFragmentActivity.class);
		intent.putExtra(ITEM_ID, businessId);
		intent.putExtra(SHOUT, shout);
		intent.putExtra(PHOTO_URI, photo.isEmpty() ? null : photo);
		intent.putExtra(TO_FACEBOOK, facebook);
		intent.putExtra(TO_TWITTER, twitter);
		intent.putExtra(TO_LINKED_IN, linkedIn);
		intent.putExtra(CHECKIN_ASSOCIATIONS, checkinassociations == null ? new ArrayList<CheckInAssociation>() : checkinassociations);
		return intent;
	}		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		
		// The launch extras arrive as fragment arguments and are turned back into an Intent so
		// onCreateView can read them with the typed getters.
		intent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());
		
		setFlockActionBarTitle(R.string.posted_);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.update_confirmation, container, false);
		
		scrollView = root.findViewById(R.id.update_confirmation_scrollView);
		// Kept hidden until updateView has a result to show, so nothing half-filled is visible
		// while the check-in is running.
		scrollView.setVisibility(View.GONE);
		
		typedArray = getResources().obtainTypedArray(R.array.leaderboard_after_checkin_visible);
		
		Button btnLeaderboard = (Button) root.findViewById(R.id.update_confirmation_leaderboard_btn);
		if(!typedArray.getBoolean(0, true)){
			btnLeaderboard.setVisibility(View.GONE);
		} else {
			btnLeaderboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchLeaderboardActivity();
				}
			});
		}
		
		// A saved result means the check-in already succeeded, so only the view is rebuilt and no
		// second check-in is sent.
		if(savedInstanceState != null && savedInstanceState.containsKey(CHECKIN)){
			mCheckin = (Checkin) savedInstanceState.getSerializable(CHECKIN);
			updateView(mCheckin);
		} else {			
			String shout = intent.getStringExtra(CheckedInFragment.SHOUT);
			ArrayList<Uri> photoUris = intent.getParcelableArrayListExtra(CheckedInFragment.PHOTO_URI);
			// Stored in the field because performCheckin reads businessId from the field; -1 when
			// the extra is missing.
			businessId = intent.getIntExtra(CheckedInFragment.ITEM_ID, -1);
			boolean toFacebook = intent.getBooleanExtra(CheckedInFragment.TO_FACEBOOK, false);
			boolean toTwitter = intent.getBooleanExtra(CheckedInFragment.TO_TWITTER, false);
			boolean toLinkedIn = intent.getBooleanExtra(CheckedInFragment.TO_LINKED_IN, false);
			
			@SuppressWarnings("unchecked")
			ArrayList<CheckInAssociation> checkinAssociations = (ArrayList<CheckInAssociation>)intent.getSerializableExtra(CheckedInFragment.CHECKIN_ASSOCIATIONS);
			performCheckin(shout, photoUris, toFacebook, toTwitter, toLinkedIn, checkinAssociations);
		}

		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only saved once a result exists; if the fragment is recreated before that, onCreateView
		// runs the check-in again.
		if(mCheckin != null)
			outState.putSerializable(CHECKIN, mCheckin);
	}
	
	
	
	/**
	 * Builds a CheckIner with callbacks for success and user cancelation, then starts the check-in
	 * for the logged-in user and the business id read in onCreateView.
	 */
	protected void performCheckin(String shout, final ArrayList<Uri> photoUris, final boolean toFacebook,final boolean toTwitter,final boolean toLinkedIn, final ArrayList<CheckInAssociation> checkinAssociations) {
		
		int userId = StateManager.getUserId(mActivity);
		
		CheckIner checkIner = new CheckIner(mActivity) {

			@Override
			protected void onCallback(Checkin result, Object... data) {
				super.onCallback(result, data);
				
				// Photos are uploaded only after the check-in returns, because the upload is keyed
				// by the new check-in id.
				if (photoUris != null) {
					ImageUploadService.uploadCheckinPhotos(mActivity, result.getCheckInId(), photoUris);	
				}				
				
				//perform actions after a successful checkin
				//if the leaderboard is turned off in cloudconfig take the user
				//back to the checkin feed
				if(getActivity() != null) {
					// The setting defaults to true, so the result screen is shown unless cloud
					// config turns it off.
					if (CloudConfigFileManager.isSettingEnabled(mActivity, CloudConfigSetting.SHOW_CHECKIN_LEADERBOARD, true)) {
						mCheckin = result;
						updateView(result);
					} else {
						Intent intent = CheckinFeedListFragmentActivity.createIntent(mActivity);
						startActivity(intent);
						Utils.sendSuicideBroadcast(mActivity);
						mActivity.finish();
					}
				}
			}

			@Override
			protected void onUserCancelation() {
				super.onUserCancelation();
				// On cancelation there is no result to show, so the host activity is closed.
				mActivity.finish();
			}
			
		};
		
		// Only the number of photos goes with the check-in request; the files themselves are sent
		// later by the upload call in onCallback.
		int photoCount = photoUris == null ? 0 : photoUris.size();
		checkIner.performCheckin(userId, businessId, shout, toFacebook, toTwitter, toLinkedIn, checkinAssociations, photoCount);
	}

	protected void launchLeaderboardActivity() {

		Intent intent = LeaderboardActivity.createIntent(mActivity);
		startActivity(intent);
	}

	/**
	 * Fills the confirmation screen from a Checkin: points text, point reasons and ranking rows in
	 * the table, badge grid and summary text, then the offer dialog.
	 */
	protected void updateView(final Checkin checkin) {
		
		//the fragment may no longer be attached to its activity when this is called
		try{
			if(getActivity() != null) {

				scrollView.setVisibility(View.VISIBLE);
				
				// Overwrites businessId with the id from the result; launchPhoto builds its file
				// name from this field.
				businessId = checkin.getBusiness().getItemId();
				checkinId = checkin.getCheckInId();
				String businessName = checkin.getBusiness().getName();
				final int loggedInUserId = StateManager.getUserId(mActivity);
				
				//generate leader board
				final TableLayout tableLayout = (TableLayout) root.findViewById(R.id.update_confirmation_table);
				// Reads the same flag as the leaderboard button, so both are hidden or shown
				// together.
				if(!typedArray.getBoolean(0, true)) {
					tableLayout.setVisibility(View.GONE);
				} else {
					//+ 100 pt
					TextView pointsInfoView = (TextView) root.findViewById(R.id.update_confirmation_points_info_textView);
					// Chooses the singular word only for exactly 1 point; for example 0 or 5
					// points use the plural string.
					if (checkin.getPoints() == 1) {
						pointsInfoView.setText(getString(R.string.checked_in_points_info, checkin.getPoints(), getString(R.string.point)));
					} else {
						pointsInfoView.setText(getString(R.string.checked_in_points_info, checkin.getPoints(), getString(R.string.points)));
					}
				
					//points; rank; competitor
					List<PointsSplit> pointsSplit = checkin.getPointsSplit();
					if(pointsSplit != null) {
						for(PointsSplit ps: pointsSplit) {
							TableRow pointsRow = (TableRow) LayoutInflater.from(mActivity).inflate(R.layout.leaderboard_score_row, null);
							
							TextView pointsView = (TextView) pointsRow.findViewById(R.id.leaderboard_score_row_points_textView);
							pointsView.setText("+" + ps.getPoints());
							
							TextView reasonView = (TextView) pointsRow.findViewById(R.id.leaderboard_score_row_info_textView);
							reasonView.setText(ps.getReason());
							
							tableLayout.addView(pointsRow);
						}
					}
				
					// Unlike pointsSplit, this list is iterated without a null check, so the
					// result must carry a list, which may be empty.
					List<UserPoint> lstRanking = checkin.getUserPoints();
					TableRow tableRow;
					int layout;
					int padding;
					int index = 0;
					
					for (final UserPoint userPoint : lstRanking) {
						
						// Row style depends on position: the first row uses the top layout and top
						// padding 1, the last uses the bottom layout and the rest use the middle
						// layout. With three entries that gives top, middle, bottom; with one
						// entry the first branch wins and it gets the top layout.
						if (index == 0) {
							layout = R.layout.leaderboard_row_top;
							padding = 1;
						} else if (index == (lstRanking.size() - 1)) {
							layout = R.layout.leaderboard_row_bottom;
							padding = 0;
						} else {
							layout = R.layout.leaderboard_row_middle;
							padding = 0;						
						}
						
						tableRow = (TableRow) LayoutInflater.from(mActivity).inflate(layout, tableLayout, false);						
			
						ImageView profileView = (ImageView) tableRow.findViewById(R.id.leaderboard_row_profile_imageView);
						profileView.setPadding(1, padding, 1, 1);
						
						if (StringUtils.isBlank(userPoint.getImageUrl())) {
							profileView.setImageResource(R.drawable.no_user_image);
						} else {
							ImageDownloader downloader = new ImageDownloader();
							downloader.download(userPoint.getImageUrl(), profileView);
						}
						
						TextView usernameView = (TextView) tableRow.findViewById(R.id.leaderboard_row_name_textView);
						usernameView.setText(UserHelper.createUserViewName(userPoint.getFirstName(), userPoint.getLastName(), userPoint.getUserName()));
						
						TextView pointsView = (TextView) tableRow.findViewById(R.id.leaderboard_row_score_textView);
						pointsView.setText(String.valueOf(userPoint.getPoints()));
						
						// The logged-in user's own row is shown in bold.
						if (userPoint.getUserId() == loggedInUserId) {
							usernameView.setTextAppearance(mActivity, R.style.TextViewBold);
							pointsView.setTextAppearance(mActivity, R.style.TextViewBold);
						}
						
						
						tableRow.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userPoint.getUserId(), mActivity);
								startActivity(intent);
							}
						});
					
						tableLayout.addView(tableRow);
						index++;
						
					}
				}
				TextView txtName = (TextView) root.findViewById(R.id.update_confirmation_message_textView);
				// The business name is wrapped in bold tags because the whole summary is parsed
				// with Html.fromHtml below.
				String summaryText = getString(R.string.checked_in_summary, "<b>" + businessName + "</b>");
				
				// getStickers must not return null here, since size is called on it directly.
				List<Sticker> stickers = checkin.getStickers();
				//If any badges were unlocked, add to text
				if(stickers.size() > 0) {
					
					//Show the Badge in the gridView
					GridView gridView = (GridView) root.findViewById(R.id.update_confirmation_badge_table);
					// Show max of 3 badges
					int endIndex = Math.min(stickers.size(), 3);
					List<Sticker> badges = stickers.subList(0, endIndex);
					
					FragmentActivity activity = (FragmentActivity) mActivity;
					ImageFetcher imageFetcher = WelreTorApplication.getThumNailImageFetcher(activity);
					final BadgesAdapter gridAdapter = new BadgesAdapter(mActivity, badges, imageFetcher);
					gridView.setAdapter(gridAdapter);
					
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				            	Sticker sticker = (Sticker)gridAdapter.getItem(position);
				            	performBadgeSelection(sticker);
				         }
					});
					
					String badgeName = stickers.get(0).getName();
					int otherBadgesQty = stickers.size() - 1;
					
					summaryText += 	" " + getActivity().getString(R.string.you_unlocked_the) + " " + badgeName + " " + getActivity().getString(R.string.badge);
					
					if (otherBadgesQty == 1) {
						summaryText += 	" " + getActivity().getString(R.string.and_one_other);
					} else if (otherBadgesQty > 1) {
						summaryText += 	" " + getActivity().getString(R.string.and) + " " + otherBadgesQty + " " + getActivity().getString(R.string.others);
					}
					summaryText +=	":";
				}
				
				txtName.setText(Html.fromHtml(summaryText));

				// The dialog opens only when an offer is attached and its id is not 0.
				if(checkin.getOffer() != null && checkin.getOffer().getOfferId() != 0) {
					showOfferDialog(checkin);
				}
				
			}
		}catch(IllegalStateException e)
		{
			// Getting strings or resources after the fragment has detached can throw
			// IllegalStateException; it is reported and logged so the late callback does not crash
			// the app.
			CrashReportUtils.reportException(e);
			Log.w(TAG, "updateView() called, but no longer attahed to activity", e);
		}
	}

	protected void performBadgeSelection(Sticker sticker) {
		// The sticker is passed under a key taken from the R.string.badges resource, so
		// BadgeFragmentActivity has to read it with the same string.
		Intent stampIntent = new Intent(mActivity, BadgeFragmentActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable(getResources().getString(R.string.badges), sticker);
		stampIntent.putExtras(extras);
		startActivity(stampIntent);
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showOfferDialog(Checkin checkin) {
		final String businessName = checkin.getBusiness().getName();
		Context mContext = mActivity;
		final Dialog dialog = new Dialog(mContext);

		dialog.setContentView(R.layout.offer_dialog);
		dialog.setTitle(businessName);

		WebView wv = (WebView) dialog.findViewById(R.id.offer_desc);

		wv.getSettings().setJavaScriptEnabled(true);

		wv.getSettings().setPluginsEnabled(true); 
		wv.getSettings().setDomStorageEnabled(true);

		wv.loadData(checkin.getOffer().getSummary() != null ? formatDesc(checkin.getOffer().getSummary()) : "", "text/html", "UTF-8");

		dialog.show();

	}
	
	/**
	 * Prepares offer HTML in stages: PDF links are sent through an online document viewer, in-app
	 * item links are turned into provider item URIs, selected characters become numeric entities,
	 * and finally each "&amp;" is turned into " &".
	 */
	private static String formatDesc(String desc){
		if(desc.toLowerCase(Locale.US).contains(".pdf")){
			String googleDocLink = "http://docs.google.com/gview?embedded=true&url=";
			// Any href whose value contains ".pdf" in any case is prefixed with the viewer address
			// in googleDocLink; the original link is kept as the url parameter through group 1.
			desc = desc.replaceAll("href=\"([^\"]*\\.(?i:pdf)[^\"]*)\"", "href=\"" + googleDocLink + "$1\"");
			Log.d("DD", desc);
		}
		
		if(desc.toLowerCase(Locale.US).contains("tt://item")){
			Pattern p = Pattern.compile("tt://item/\\d+/0");
			Matcher m = p.matcher(desc);
			
			while(m.find()){
				Pattern idpat = Pattern.compile("\\d+");
				Matcher idnum = idpat.matcher(m.group());
				if(idnum.find()){
					desc = desc.replace(m.group(), DDProvider.BusinessTable.buildItemUri(idnum.group()).toString());
					System.out.println(idnum.group());
				}
			}
		}
		
		StringBuilder buf = new StringBuilder();

		int len = desc.length();
		// Copies the text one character at a time, writing the listed character codes as numeric
		// HTML entities, including the percent sign (code 37), and copying every other character
		// as it is.
		for(int i = 0; i < len; i++){
			char chr = desc.charAt(i);
			switch (chr) {
			case 209:
				buf.append("&#8211;");
				break;
			case 210:
				buf.append("&#8220;");
				break;
			case 211:
				buf.append("&#8221;");
				break;
			case 212:
				buf.append("&#8216;");
				break;
			case 213:
				buf.append("&#8217;");
				break;
			case 219:
				buf.append("&#8364;");
				break;
			case 170:
				buf.append("&#8482;");
				break;
			case 37:
				buf.append("&#37;");
				break;
			default:
				buf.append(chr);
				break;
			}
		}
		
		// Runs after the entity pass, so the entities written above are not affected; each "&amp;"
		// becomes a space followed by "&".
		return buf.toString().replaceAll("&amp;", " &");
	}

	protected void launchPhoto() {

		// The file sits at the root of external storage and is named from businessId and the
		// current time in milliseconds, for example business 7 gives
		// checkedin_7_photo_<millis>.jpg, so repeated shots do not overwrite each other.
		outputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "checkedin_"+businessId+"_photo_" + System.currentTimeMillis() + ".jpg"));
		
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    
	    // The camera app is asked to write the full image to outputFileUri, and TAKE_PICTURE marks
	    // the result when it comes back.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	    
		Log.w(getClass().getName(), "Start take picture uri=" + outputFileUri.getPath());
	    
		startActivityForResult(intent, TAKE_PICTURE);
	}
	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.checkin_confirmation_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Done opens the new activity feed or the older check-in feed, depending on the
		// StateManager flag; any other item is passed to the superclass.
		case R.id.menu_done_button:{			
			Intent intent;
			
			if(StateManager.isNewActivityFeed(mActivity)) {
				intent = ActivityFeedFragmentActivity.createIntent(mActivity);
			} else {
				intent = CheckinFeedListFragmentActivity.createIntent(mActivity);
			}
			
			startActivity(intent);
			handled = true;
		} break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
