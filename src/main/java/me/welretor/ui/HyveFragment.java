/*
 * Builds the screen for composing a check-in update, where the user picks update objects, writes
 * text, attaches photos and ticks social sharing boxes before posting. In bundled mode, update
 * objects from the cloud config become buttons through createObjectButton. Each button opens a
 * picker activity, and onActivityResult turns the result code back into a button id. Picks go into
 * map (Item to source Button), and performPostButtonCheck redraws them as selected chips while
 * hiding the source buttons. attachedImagesUri is shared between the gallery adapter and
 * performPost, which hands everything to the check-in screen. The screen orientation is locked in
 * onCreate and released when posting or on destroy.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.api.model.Admin;
import me.welretor.api.model.CheckInAssociation;
import me.welretor.api.model.Item;
import me.welretor.api.model.UpdateObjects;
import me.welretor.api.model.User;
import me.welretor.api.services.IUsersService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.events.HyvePlacesClickEvent;
import me.welretor.image.Utils;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.HyvePlacesFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;
import me.welretor.views.GalleryImageAdapter;

public class HyveFragment extends BaseFragment {

	/**
	 * Request code for the gallery picker. onActivityResult tests every named request code before
	 * its final branch, which treats any other code as the id of an object button (index + 2).
	 */
	private static final int SELECT_IMAGE = 202;

	/**
	 * Extra that marks a picker activity as opened from this update screen; launchActivity always
	 * sets it to true.
	 */
	private static final String IS_INTENT_UPDATE = "isUpdate";

	private static final String TAG = LogUtils.getTag(HyveFragment.class);

	public static final String INTENT_ARGS = "ARGS";
	private static final String INTENT_TITLE = "TITLE";
	private static final int TAKE_PICTURE = 1;
	/**
	 * Bundle key holding the camera target URI as a string, so onCreateView can restore it if the
	 * fragment is rebuilt while the camera app runs.
	 */
	private static final String PHOTO_PATH = "PhotoPath";
	private static final int TWITTER_AUTHORIZATION = 200;
	private static final int FACEBOOK_AUTHORIZATION = 201;
	private static final int LINKEDIN_AUTHORIZATION = 203;
	/**
	 * Gap in dp between selected chips, converted with screen density; for example, density 1.5
	 * gives round(16 * 1.5) = 24 px.
	 */
	private static final int OBJECT_MARGIN = 16;

	/**
	 * Serves as both the places picker's request code and the view id of the place button, so a
	 * places result can find its button with findViewById(SELECT_PLACE).
	 */
	public static final int SELECT_PLACE = 0;

	/**
	 * If this extra is non-zero, onCreateView uses it instead of the TOPIC_ARGS item's topic id to
	 * find which object button to preselect.
	 */
	public static final String INTENT_ARG_SUBJECT_ID = "SUBJECT_ID";

	/**
	 * Extra holding a serialized Item that should already be selected when the screen opens.
	 */
	public static final String TOPIC_ARGS = "TOPIC_ARGS";

	// for updating result of activity selection to the previous selected button
	private LinkedHashMap<Item, Button> map;

	/**
	 * Each checkbox stays null when its network is not enabled in the config; performPost treats
	 * null as unticked.
	 */
	private CheckBox checkFacebook, checkTwitter, checkLinkedIn;

	private FragmentActivity mContext;

	/**
	 * Set only in bundled mode; count copies its size and otherwise stays 0, so no object buttons
	 * are built.
	 */
	private List<UpdateObjects> updateObjects;

	private LinearLayout linearLayoutObj, hyveSelectedlinearLayout,
			mSocialLinearLayout;

	private ViewGroup root;

	private EditText hyfeEditText;

	private ImageButton btnPhoto;

	private Gallery thumbNailGallery;

	/**
	 * The same list instance backs GalleryImageAdapter, so every add or remove is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Uri> attachedImagesUri = new ArrayList<Uri>();

	private Admin eventConfig;

	private GalleryImageAdapter imageAdapter;

	private int count;

	/**
	 * File URI the camera app writes to; launchPhoto sets it and the TAKE_PICTURE result reads it.
	 */
	private Uri outputFileUri;

	private boolean mFacebookEnabled;

	private boolean mTwitterEnabled;

	private boolean mLinkedinEnabled;

	private boolean isBundledApp = false;

	/**
	 * findButton stores here the index of the button it already created, so initializeHyveObject
	 * skips that index and does not inflate it twice.
	 */
	private int topicButtonId = 1243556;

	/**
	 * Multiplier for the object icon bounds; on extra-high density it becomes 3, so a 32 px icon
	 * is drawn at 96 px.
	 */
	int mDrawableScale = 1;

	private User user;

	/**
	 * Built from the fragment arguments in onCreate rather than taken from the host activity;
	 * onCreateView reads its extras through getIntent().
	 */
	private Intent intent;
	
	/**
	 * Read by onBackButtonPressed to decide whether a discard prompt is needed.
	 */
	private boolean mHyveSelectedObjectsExist = false;

	
	/**
	 * One short name per bundled object button, collected by createObjectButton and joined into
	 * the hint toast that performPost shows.
	 */
	private List<String> noCheckinObjectErrorMessageList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		// Must run before onCreateView, which reads TOPIC_ARGS, SUBJECT_ID and add_photo from this
		// intent.
		setIntent(BaseNavigationDrawerFragmentActivity
				.fragmentArgumentsToIntent(getArguments()));

		setHasOptionsMenu(true);

		configureDeviceOrientation();
		
			
		// Falls back to the generic update title when the arguments carry none.
		String title = getArguments().getString("title");
		if (title==null) {
			title = getResources().getString(R.string.update);
		}
		setFlockActionBarTitle(title);
	}

	// Lock the hosting activity to its current orientation
	private void configureDeviceOrientation() {
		// The lock is lifted again by enableScreenOrientationChnage, which performPost and
		// onDestroy call.
		mContext.setRequestedOrientation(UIUtils
				.getDeviceCurrentOrientation(getActivity()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.hyve_main,
				container, false);
		// Keeps this instance across activity recreation, so field initializers such as
		// attachedImagesUri survive, while map and the views are rebuilt here.
		setRetainInstance(true);

		this.root = root;
		user = StateManager.getUser(getActivity());
		map = new LinkedHashMap<Item, Button>();
		linearLayoutObj = (LinearLayout) root
				.findViewById(R.id.LinearLayout_hyve_objects);
		mSocialLinearLayout = (LinearLayout) root
				.findViewById(R.id.hyve_social_objects);
		mSocialLinearLayout.requestFocus();

		// Bundled builds read their update objects from the event config; count drives the button
		// loops.
		if (StateManager.isBundledApp(getActivity())) {
			eventConfig = CloudConfigFileManager.getEventConfig(getActivity());
			updateObjects = eventConfig.getConfiguration().getUpdateObjects();
			count = updateObjects.size();
			isBundledApp = true;
		}

		hyfeEditText = ((EditText) root.findViewById(R.id.editText_hyfe));

		// Text shared into the app through ACTION_SEND is pre-filled as HTML; any failure, such as
		// missing extras, is reported instead of thrown.
		try {
			if (getActivity().getIntent().getAction() != null
					&& getActivity().getIntent().getAction()
							.equals(Intent.ACTION_SEND)) {
				String text = getActivity().getIntent().getExtras()
						.get(Intent.EXTRA_TEXT).toString();
				hyfeEditText.setText(Html.fromHtml(text));
			}
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
		}

		// Update phone drawableScale for HighDPI screens
		if (Utils.getDensityBucket(mContext) == DisplayMetrics.DENSITY_XHIGH) {
			mDrawableScale = 3;
		}

		// Restores the camera target saved by onSaveInstanceState, so a TAKE_PICTURE result
		// arriving after recreation can still open the file.
		if (savedInstanceState != null
				&& savedInstanceState.getString(PHOTO_PATH) != null) {
			outputFileUri = Uri.parse(savedInstanceState
					.getString(PHOTO_PATH));
		}

		// Preselects an object. For example, with SUBJECT_ID absent or 0, testId is the item's own
		// topic id. findButton then creates the matching button, and the item is shown as already
		// selected.
		if (getIntent().hasExtra(TOPIC_ARGS)) {
			Item item = (Item) getIntent().getExtras().getSerializable(
					TOPIC_ARGS);
			long testId;
			if (getIntent().getIntExtra(INTENT_ARG_SUBJECT_ID, 0) != 0) {
				testId = getIntent().getIntExtra(INTENT_ARG_SUBJECT_ID, 0);
			} else {
				testId = item.getTopicId();
			}
			// An item whose topic id is 0 is not preselected.
			if (item.getTopicId() != 0) {
				Button b = findButton(testId);
				if(b != null){
					map.put(item, b);
					performPostButtonCheck(map);
				}
			}
		}

		btnPhoto = (ImageButton) root.findViewById(R.id.attach_imageButton);
		btnPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchPhotoDialog();
			}
		});

		// Registering the button lets launchPhotoDialog open the camera or gallery context menu on
		// it.
		registerForContextMenu(btnPhoto);

		// Posted to the button's queue so the context menu opens once the view is attached to the
		// window.
		if (getIntent().getBooleanExtra("add_photo", false))
			btnPhoto.post(new Runnable() {

				@Override
				public void run() {
					launchPhotoDialog();
				}
			});

		thumbNailGallery = (Gallery) root.findViewById(R.id.update_photos);
		imageAdapter = new GalleryImageAdapter(mContext, attachedImagesUri);

		thumbNailGallery.setAdapter(imageAdapter);
		// Tapping a thumbnail asks for confirmation, then removes the URI at that adapter position
		// from the shared list.
		thumbNailGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());

				alert.setTitle(R.string.remove_photo);
				alert.setMessage(R.string.do_you_want_to_remove_this_photo_);

				alert.setPositiveButton(R.string.remove,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								attachedImagesUri.remove(position);
								imageAdapter.notifyDataSetChanged();
							}
						});

				alert.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});

				AlertDialog alertCreate = alert.create();
				alertCreate.show();

			}

		});
		
		// Runs after the preselect block so topicButtonId is already set; the final
		// performPostButtonCheck draws whatever map holds by then.
		initializeHyveObject();
		initiliazeSocialConnections();
		performPostButtonCheck(map);

		return root;
	}

	/**
	 * Creates one button per update object, in config order, except the index findButton has
	 * already built.
	 */
	private void initializeHyveObject() {
		for (int i = 0; i < count; i++) {

			if (i != topicButtonId) {
				createObjectButton(i);
			}
		}
	}

	/**
	 * For each enabled network, adds a row whose checkbox starts from the app-wide share
	 * preference. Ticking the box starts OAuth, and in guest mode the tick is undone. Tapping the
	 * row container toggles the box, which fires the same listener. inflate with attachToRoot true
	 * returns mSocialLinearLayout itself, so findViewById searches every row. The found views are
	 * given new ids so the next block's lookup reaches its own new row.
	 */
	private void initiliazeSocialConnections() {
		// Populate variables for Social button checks
		parseSocialConfig();

		if (mFacebookEnabled) {
			View fbView = mContext.getLayoutInflater().inflate(
					R.layout.hyve_social_button, mSocialLinearLayout, true);
			TextView fbText = (TextView) fbView
					.findViewById(R.id.social_button_text);
			fbText.setText(Html.fromHtml(getResources().getString(
					R.string.share_on_facebook)));
			fbText.setId((int) (Math.random() * 1000));
			checkFacebook = (CheckBox) fbView
					.findViewById(R.id.social_button_checkbox);
			checkFacebook.setId((int) (Math.random() * 1000) + 1);
			checkFacebook.setChecked(WelreTorApplication.getInstance()
					.isToPushToFacebook());
			checkFacebook
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Prevent if guest
							if (Utils.checkAndHandleGuestMode(getActivity())) {
								checkFacebook.setChecked(!checkFacebook
										.isChecked());
								return;
							}
							if (isChecked) {
								// Starts authorization only on ticking; launchOAuthFacebook
								// returns at once if the user is already connected.
								HyveFragment.this.launchOAuthFacebook();
							}
						}
					});

			View fbContainer = fbView.findViewById(R.id.social_button_container);
			fbContainer.setId((int) (Math.random() * 1000));
			fbContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkFacebook.setChecked(!checkFacebook.isChecked());
				}
			});
		}

		if (mTwitterEnabled) {
			View twView = mContext.getLayoutInflater().inflate(
					R.layout.hyve_social_button, mSocialLinearLayout, true);
			TextView twText = (TextView) twView
					.findViewById(R.id.social_button_text);
			twText.setText(Html.fromHtml(getResources().getString(
					R.string.share_on_twitter)));
			twText.setId((int) (Math.random() * 1000));
			checkTwitter = (CheckBox) twView
					.findViewById(R.id.social_button_checkbox);
			checkTwitter.setId((int) (Math.random() * 1000) + 2);
			checkTwitter.setChecked(WelreTorApplication.getInstance()
					.isToPushToTwitter());
			checkTwitter
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Prevent if guest
							if (Utils.checkAndHandleGuestMode(getActivity())) {
								checkTwitter.setChecked(!checkTwitter
										.isChecked());
								return;
							}
							if (isChecked) {
								HyveFragment.this.launchOAuthTwitter();
							}
						}
					});
			
			View twContainer = twView.findViewById(R.id.social_button_container);
			twContainer.setId((int) (Math.random() * 1000));
			twContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkTwitter.setChecked(!checkTwitter.isChecked());
				}
			});
		}

		if (mLinkedinEnabled) {
			View lkView = mContext.getLayoutInflater().inflate(
					R.layout.hyve_social_button, mSocialLinearLayout, true);
			TextView lkText = (TextView) lkView
					.findViewById(R.id.social_button_text);
			lkText.setText(Html.fromHtml(getResources().getString(
					R.string.share_on_linkedIn)));
			lkText.setId((int) (Math.random() * 1000));
			checkLinkedIn = (CheckBox) lkView
					.findViewById(R.id.social_button_checkbox);
			checkLinkedIn.setId((int) (Math.random() * 1000) + 3);
			checkLinkedIn.setChecked(WelreTorApplication.getInstance()
					.isPushToLinkedIn());
			checkLinkedIn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Prevent if guest
							if (Utils.checkAndHandleGuestMode(getActivity())) {
								checkLinkedIn.setChecked(!checkLinkedIn
										.isChecked());
								return;
							}
							if (isChecked) {
								HyveFragment.this.launchOAuthLinkedIn();
							}
						}
					});
			View lkContainer = lkView.findViewById(R.id.social_button_container);
			lkContainer.setId((int) (Math.random() * 1000));
			lkContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkLinkedIn.setChecked(!checkLinkedIn.isChecked());
				}
			});
		}
	}

	/**
	 * Capture the Photo by Camera or Gallery
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Opens the camera's target file to test that it exists. If opening fails, is stays null
		// and the URI in the returned data, if any, is resolved instead. A readable file is
		// attached directly.
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == SherlockActivity.RESULT_OK) {
				if (!thumbNailGallery.isShown()) {
					thumbNailGallery.setVisibility(View.VISIBLE);
				}

				// inputStream from output URI - method 1
				InputStream is = null;
				try {
					Log.d("DD", "outfileuri is ******** " + outputFileUri);
					is = new FileInputStream(new File(outputFileUri.getPath()));
					is.close();
				} catch (Exception e) {
					CrashReportUtils.reportException(e);
					e.printStackTrace();
				}

				if (is == null) {
					Uri selectedImage = data != null ? data.getData() : null;
					getPhotoUri(selectedImage);
				} else {
					attachedImagesUri.add(outputFileUri);
					imageAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == SELECT_IMAGE) {
			if (resultCode == SherlockActivity.RESULT_OK) {
				if (!thumbNailGallery.isShown()) {
					thumbNailGallery.setVisibility(View.VISIBLE);
				}

				// Gallery picks come back as content URIs and are resolved to a file path by
				// getPhotoUri.
				Uri selectedImage = data.getData();

				getPhotoUri(selectedImage);
			}
		} else if (requestCode == SELECT_PLACE) {
			if (resultCode == SherlockActivity.RESULT_OK) {
				// The place button carries id SELECT_PLACE, set in createObjectButton; the
				// returned item is recorded against it.
				Button b = (Button) root.findViewById(SELECT_PLACE);
				map.put((Item) data.getSerializableExtra("item"), b);
				performPostButtonCheck(map);
			}
		} else if (requestCode == FACEBOOK_AUTHORIZATION) {
			// A refused or cancelled authorization unticks the box; that fires the listener with
			// false, so no new OAuth attempt starts.
			if (resultCode != SherlockActivity.RESULT_OK) {
				checkFacebook.setChecked(false);
				Log.w("DD", "Facebook not ok");
				return;
			}

		} else if (requestCode == TWITTER_AUTHORIZATION) {
			if (resultCode != SherlockActivity.RESULT_OK) {
				checkTwitter.setChecked(false);
				Log.w("DD", "Twitter not ok");
				return;
			}

		} else if (requestCode == LINKEDIN_AUTHORIZATION) {
			if (resultCode != SherlockActivity.RESULT_OK) {
				checkLinkedIn.setChecked(false);
				Log.w("DD", "LinkedIn not ok");
				return;
			}

		} else {
			// Any remaining code is an object button's index + 2, which is also its view id. For
			// example, the object at index 3 used request code 5, so findViewById(5) returns its
			// button.
			if (resultCode == SherlockActivity.RESULT_OK) {
				Button b = (Button) root.findViewById(requestCode);
				map.put((Item) data.getSerializableExtra("item"), b);
				performPostButtonCheck(map);
			}
		}

	}

	/**
	 * This method is used to create the button view with the objects provided.
	 */
	protected Button createObjectButton(final int i) {

		View view = (View) mContext.getLayoutInflater().inflate(
				R.layout.hyve_button, linearLayoutObj, true);
		final Button b = (Button) view.findViewById(R.id.hyve_button);
		final boolean isPlace = updateObjects.get(i).isPlace();

		if (isBundledApp) {
			String desc = updateObjects.get(i).getDescription()
					.replace("?", "");
			desc = Utils.getLocalizeString(mContext, desc);
			desc = desc + "?";
			b.setText(desc);

			String[] descSplit = desc.split(" ");
			String name = (descSplit.length > 1) ? descSplit[1] : null;
			if (name == null) {
				name = desc;
			}
			name = name.replace("?", "");
			noCheckinObjectErrorMessageList.add(name);

			Drawable buttonDrawable;
			try {
				// Icons are read from the config asset zip; if that fails, the default places
				// drawable is used.
				buttonDrawable = CloudConfigFileManager.readImageFromAssetsZip(
						updateObjects.get(i).getIcon(), getActivity(),
						CloudConfigFileManager.ImageType.UPDATE);
			} catch (Exception e) {
				CrashReportUtils.reportException(e);
				buttonDrawable = getActivity().getResources().getDrawable(
						R.drawable.hyve_places);
			}
			buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth()
					* mDrawableScale, buttonDrawable.getIntrinsicHeight()
					* mDrawableScale);
			b.setCompoundDrawables(buttonDrawable, null, null, null);
		}
		// These ids must match the request codes used below and in launchPlacesActivity, because
		// onActivityResult finds the button by the code it gets back.
		if (isBundledApp) {
			if (isPlace) {
				b.setId(SELECT_PLACE);
			} else {
				b.setId(i + 2);
			}
		}

		b.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				if (isPlace) {
					launchPlacesActivity(i);
				} else {
					launchActivity(i + 2, i);
				}
			}
		});
		return b;
	}

	/**
	 * Chooses the picker by the object's controller name: "topics" or "subjects". For any other
	 * controller, activityName stays null, Class.forName throws, and the items-with-timings
	 * activity is used. The object's topic id, icon and description travel as extras.
	 */
	private void launchActivity(int requestCode, int i) {
		String activityName = null;
		String id = null;
		String textTitle = null;
		int iconId = 0;

		if (isBundledApp) {
			id = updateObjects.get(i).getTopicId();
			textTitle = updateObjects.get(i).getDescription();

			if (updateObjects.get(i).getController().toLowerCase(Locale.US)
					.contains("topics")) {
				activityName = "me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity";
			} else if (updateObjects.get(i).getController().toLowerCase(Locale.US).contains("subjects")) {
				activityName = "me.welretor.ui.phone.SubjectListFragmentActivity";
			}
			iconId = R.drawable.icon;
		}

		Intent intent;
		try {
			Class<?> activity = Class.forName(activityName);
			intent = new Intent(mContext, activity);
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			e.printStackTrace();
			intent = new Intent(mContext, HyveItemsWithTimingsFragmentActivity.class);
		}
		
		intent.putExtra(INTENT_ARGS, id);
		intent.putExtra("ICON", iconId);
		intent.putExtra("icon", updateObjects.get(i).getIcon());
		if (textTitle != null) {
			intent.putExtra(INTENT_TITLE, textTitle);
		}
		intent.putExtra(IS_INTENT_UPDATE, true);
		startActivityForResult(intent, requestCode);

	}

	/**
	 * Request code 0 equals SELECT_PLACE, which routes the result to the place branch of
	 * onActivityResult.
	 */
	private void launchPlacesActivity(int i) {
		Intent intent = new Intent(mContext, HyvePlacesFragmentActivity.class);
		String textTitle = updateObjects.get(i).getDescription();
		intent.putExtra(INTENT_TITLE, textTitle);
		intent.putExtra("icon", updateObjects.get(i).getIcon());
		startActivityForResult(intent, 0);
	}

	/**
	 * Clears the selected area and rebuilds it from map, resetting the selection flag first. With
	 * an empty map, the area is left empty and its visibility is not changed.
	 */
	@SuppressWarnings("deprecation")
	protected void performPostButtonCheck(LinkedHashMap<Item, Button> map) {
		hyveSelectedlinearLayout = (LinearLayout) root
				.findViewById(R.id.LinearLayout_hyve_selected_objects);
		hyveSelectedlinearLayout.removeAllViews();
		mHyveSelectedObjectsExist = false;
		if (!map.isEmpty()) {
			performSelectedObjectButton(map);
			hyveSelectedlinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For each entry, in insertion order, adds a chip with the item's name and id. Tapping the
	 * chip offers removal, which brings back the source button. The first chip has no side margins
	 * and later ones get OBJECT_MARGIN. The source button's icon is tinted onto the chip, and the
	 * source button is hidden so it cannot be picked twice.
	 */
	@SuppressWarnings("deprecation")
	protected void performSelectedObjectButton(
			LinkedHashMap<Item, Button> map) {
		boolean doOnceflag = true;
		
		mHyveSelectedObjectsExist = (map.size()>0 ? true : false);
		
		for (Map.Entry<Item, Button> entry : map.entrySet()) {
			final Item item = entry.getKey();
			View view = (View) mContext.getLayoutInflater().inflate(
					R.layout.hyve_button, hyveSelectedlinearLayout, true);

			final Button b = (Button) view.findViewById(R.id.hyve_button);

			b.setText(Html.fromHtml(item.getName()));
			final Button objectButton = entry.getValue();

			b.setId(item.getItemId());

			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(mContext);
			deleteBuilder.setTitle(R.string.hyve_dialog_title);

			deleteBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					b.setVisibility(View.GONE);
					// mutate() returns the same drawable instance, so the tint applied below also
					// sits on the source button's icon; clearing it here restores that icon before
					// the button is shown again.
					objectButton.getCompoundDrawables()[0].clearColorFilter();
					objectButton.setVisibility(View.VISIBLE);
					performRemoveFromMap(item.getItemId());
				}
			});

			deleteBuilder.setNegativeButton(R.string.cancel, null);
			final AlertDialog deleteDialog = deleteBuilder.create();
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.show();
				}
			});
			b.setTextColor(getResources().getColor(R.color.dark_blue_text_color));
			b.setTypeface(null, Typeface.BOLD);
			if (doOnceflag) {
				doOnceflag = false;
			} else {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				// Copies the container's layout params, then sets left and right margins in
				// pixels.
				LinearLayout.LayoutParams lpShort = new LinearLayout.LayoutParams(root.findViewById(R.id.LinearLayout_hyve_selected_objects).getLayoutParams());
				int margin = Math.round(OBJECT_MARGIN * displayMetrics.density);
				lpShort.setMargins(margin, 0, margin, 0);
				b.setLayoutParams(lpShort);
			}

			hyveSelectedlinearLayout.invalidate();
			// Index 0 is the left compound drawable, which is null for buttons that never got an
			// icon.
			if (objectButton.getCompoundDrawables()[0] != null) {
				Drawable coloredDrawable = objectButton.getCompoundDrawables()[0].mutate();
				UIUtils.colorImageDrawables(coloredDrawable, mContext);
				b.setCompoundDrawables(coloredDrawable, null, null, null);
			}
			objectButton.setVisibility(View.GONE);

		}
	}

	/**
	 * This method starts the check-in with the selected objects, or shows a
	 * hint when none is selected. Invoked from the menu item.
	 */
	protected void performPost() {
		
		// With nothing selected, lists the object names as a hint. For names A, B and C, index 0
		// is below size - 2 and gets ", ", index 1 equals size - 2 and gets the localized "or",
		// and the last gets nothing, giving "A, B or C".
		if( map.isEmpty()){
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.please_choose_either)+" ");

			for (int i = 0; i < noCheckinObjectErrorMessageList.size(); i++) {
				sb.append(noCheckinObjectErrorMessageList.get(i));
					if(i < noCheckinObjectErrorMessageList.size()-2){
						sb.append(", ");
					}else if(i == noCheckinObjectErrorMessageList.size()-2){
						sb.append(" "+getString(R.string.or).toLowerCase(Locale.getDefault())+" ");	
					}
			}
			sb.append(" "+getString(R.string.to_check_into));
			Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_LONG).show();  		 
		}
		else{
		
		// The lock is lifted before this screen finishes and the check-in screen starts.
		enableScreenOrientationChnage();
		
			 int itemId = 0;
			 boolean flag = true;
			 ArrayList<CheckInAssociation> associations = new ArrayList<CheckInAssociation>();
	
			 // The first entry in insertion order becomes the primary check-in item; every later
			 // entry is sent as an association.
			 for (Map.Entry<Item, Button> entry : map.entrySet()) {
				
				 if(flag) {
					 itemId = entry.getKey().getItemId();
					 flag = false;
				 }
				 else {
					 CheckInAssociation association = new CheckInAssociation();
					 association.setItemId(entry.getKey().getItemId());
					 associations.add(association);
				 }
			
			 }
			 
			boolean checkFb = false;
			if (checkFacebook == null) {
					checkFb = false;
			} else {
					checkFb = checkFacebook.isChecked();
				}

			boolean checkTw = false;
			if (checkTwitter == null) {
				checkTw = false;
			} else {
				checkTw = checkTwitter.isChecked();
			}

			boolean checkLi = false;
			if (checkLinkedIn == null) {
				checkLi = false;
			} else {
				checkLi = checkLinkedIn.isChecked();
			}

			String shoutMessage = hyfeEditText.getText().toString();
			// Reverses the shared list in place, so the most recently attached photo is passed
			// first.
			Collections.reverse(attachedImagesUri);
			Intent intent = CheckedInFragment.createIntent(
					mContext.getApplicationContext(), itemId, shoutMessage,
					attachedImagesUri, checkFb, checkTw, checkLi, associations);
			startActivity(intent);
			mContext.finish();
		}
		
	}

	/**
	 * Rebuilds map without any entry whose item id matches, then redraws the chips; the old map
	 * instance is dropped.
	 */
	protected void performRemoveFromMap(int itemId) {
		LinkedHashMap<Item, Button> newMap = new LinkedHashMap<Item, Button>();
		for (Map.Entry<Item, Button> entry : map.entrySet()) {
			if (entry.getKey().getItemId() != itemId)
				newMap.put(entry.getKey(), entry.getValue());
		}
		map = newMap;
		performPostButtonCheck(map);
	}

	/**
	 * Does nothing for an already connected account; otherwise the OAuth screen's result comes
	 * back under FACEBOOK_AUTHORIZATION.
	 */
	protected void launchOAuthFacebook() {

		if (user.isOAuthConnectedToFacebook())
			return;

		Intent intent = new Intent(mContext, WebOAuthActivity.class);
		intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_FACEBOOK);
		startActivityForResult(intent, FACEBOOK_AUTHORIZATION);
	}

	protected void launchOAuthTwitter() {

		if (user.isOAuthConnectedToTwitter())
			return;

		Intent intent = new Intent(mContext, WebOAuthActivity.class);
		intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_TWITTER);
		startActivityForResult(intent, TWITTER_AUTHORIZATION);
	}

	protected void launchOAuthLinkedIn() {

		if (user.isOAuthConnectedToLinkedIn())
			return;

		Intent intent = new Intent(mContext, WebOAuthActivity.class);
		intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_LINKEDIN);
		startActivityForResult(intent, LINKEDIN_AUTHORIZATION);
	}

	/**
	 * Stores the updated user both app-wide and locally, so later launchOAuth checks see the new
	 * connection state.
	 */
	protected void performUpdateOAuthCallback(User user, String secret,
			IUsersService.Partner partner) {

		((WelreTorApplication) mContext.getApplication()).updateUser(user);

		this.user = user;

	}

	/**
	 * Returns the intent built from the fragment arguments, which is null before onCreate has run.
	 */
	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.check_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// In guest mode, checkAndHandleGuestMode handles the tap and nothing is posted.
		if (item.getItemId() == R.id.menu_check) {
			if (Utils.checkAndHandleGuestMode(getActivity())) {
				return super.onOptionsItemSelected(item);
			}
			performPost();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Scans the update objects, remembering the last place index. The first non-place entry whose
	 * topic id parses to testId has its button created. If none matches, the place index is used;
	 * when no entry is a place, placesId keeps 0, so with count > 0 the first entry's button is
	 * created. A topic id that is not an integer throws NumberFormatException out of this method.
	 */
	private Button findButton(long testId) {
		int placesId = SELECT_PLACE;

		if (isBundledApp) {
			Button b;
			for (int i = 0; i < count; i++) {
				if (updateObjects.get(i).isPlace()) {
					placesId = i;
					continue;
				} else if (Integer.parseInt(updateObjects.get(i).getTopicId()) == testId) {
					b = createObjectButton(i);
					topicButtonId = i;
					return b;
				}
			}
			if (placesId < count) {
				b = createObjectButton(placesId);
				topicButtonId = placesId;
				return b;
			}
		}
		return null;
	}

	/**
	 * The camera writes a timestamped file in the external storage root, named "checkin_" + app
	 * name + "_photo_" + millis + ".jpg"; the URI is kept for the result and for saved state.
	 */
	protected void launchPhoto() {
		outputFileUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "checkin_" + getString(R.string.app_name)
				+ "_photo_" + System.currentTimeMillis() + ".jpg"));
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		Log.w("DD", "Start take picture uri=" + outputFileUri.getPath());
		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * Shows a short toast, since duration 0 equals LENGTH_SHORT, when no app can handle the image
	 * pick intent.
	 */
	protected void launchSelectPhoto() {
		try {
			final Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_IMAGE);
		} catch (final ActivityNotFoundException e) {
			CrashReportUtils.reportException(e);
			Log.w(TAG, "No activity found to handle Intent.ACTION_PICK", e);
			Toast.makeText(mContext,
					R.string.unable_to_open_the_photo_gallery_on_your_device_, 0)
					.show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// The camera and gallery menu is shown only for the photo button.
		if (v.getId() == btnPhoto.getId()) {

			android.view.MenuInflater inflater = this.getSherlockActivity()
					.getMenuInflater();
			inflater.inflate(R.menu.image_context_menu_items, menu);
			menu.setHeaderTitle(getString(R.string.hyve_menu_image));
		}
	}

	/**
	 * Looks up the file path in the media DATA column and attaches it as a parsed URI. A null URI,
	 * an empty result or any exception, including a null cursor failing at moveToFirst, ends in
	 * the error toast.
	 */
	private void getPhotoUri(Uri selectedImage) {
		try {
			if (selectedImage != null) {

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				try {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String filePath = cursor.getString(columnIndex);
						attachedImagesUri.add(Uri.parse(filePath));
						imageAdapter.notifyDataSetChanged();
					} else {
						displayErrorToast();
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				displayErrorToast();
			}
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			displayErrorToast();
		}
	}

	private void displayErrorToast() {
		Toast.makeText(getActivity(), R.string.could_not_retrieve_photo_, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Routes the two context menu entries to the gallery picker or the camera.
		if (item.getItemId() == R.id.profile_menu_image_select) {
			launchSelectPhoto();
			return true;
		} else if (item.getItemId() == R.id.profile_menu_image_take) {
			launchPhoto();
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	public void onResume() {
		super.onResume();
		// Update phone drawableScale for HighDPI screens
		if (Utils.getDensityBucket(mContext) == DisplayMetrics.DENSITY_XHIGH) {
			mDrawableScale = 3;
		}
		
		// Drops the sticky places click event, so subscribers registering later do not receive the
		// last one posted.
		EventBus.getDefault().removeStickyEvent(HyvePlacesClickEvent.class);
	}

	/**
	 * Matches plugin names case-insensitively as substrings of the setting; for example,
	 * "FacebookPlugin,TwitterPlugin" enables two rows. Flags are only ever set to true here.
	 */
	private void parseSocialConfig() {
		String enabledSocialNetworks = CloudConfigFileManager.getSetting(
				mContext, CloudConfigSetting.SOCIAL_NETWORKS);
		if (enabledSocialNetworks.toLowerCase(Locale.US).contains(
				"FacebookPlugin".toLowerCase(Locale.US))) {
			mFacebookEnabled = true;
		}
		if (enabledSocialNetworks.toLowerCase(Locale.US).contains(
				"TwitterPlugin".toLowerCase(Locale.US))) {
			mTwitterEnabled = true;
		}
		if (enabledSocialNetworks.toLowerCase(Locale.US).contains(
				"LinkedInPlugin".toLowerCase(Locale.US))) {
			mLinkedinEnabled = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a pending camera target needs saving; selections and attachments live in the
		// retained fields.
		if (outputFileUri != null) {
			outState.putString(PHOTO_PATH, outputFileUri.toString());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the orientation lock taken in onCreate.
		enableScreenOrientationChnage();
	}

	void enableScreenOrientationChnage() {
		// -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, which hands orientation back to the
		// system.
		mContext.setRequestedOrientation(-1);
	}

	/**
	 * This method is invoked from the photo button to launch the photo
	 * capture/pick dialog.
	 */
	private void launchPhotoDialog() {

		// The menu comes from onCreateContextMenu, and its choices go through
		// onContextItemSelected.
		getActivity().openContextMenu(btnPhoto);
	}

	/**
	 * Returns true if the back button press should be consumed.
	 */
	public boolean onBackButtonPressed(int keyCode) {
		// With blank text, no selected objects and no photos, returns false so the activity
		// handles back itself. Otherwise it shows a discard prompt where "yes" finishes the
		// activity, and returns true to consume the press.
		if (hyfeEditText.getText().toString().trim().length() <= 0
				&& (mHyveSelectedObjectsExist==false)
				&& imageAdapter.isEmpty()) {
			return false; // let the activity tear down
		}

		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setTitle(R.string.update);
		alertbox.setMessage(R.string.discard_update_confirmation);

		alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.finish();
			}
		});

		alertbox.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertbox.show();
		return true;
	}
}
