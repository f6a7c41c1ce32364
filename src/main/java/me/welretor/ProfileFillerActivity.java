/*
 * Runs the screen where a signed-in user completes their profile: first and last name, a title and
 * a company when the cloud config shows them, an email address in guest mode, and a profile photo.
 * onCreate calls setupUI, which inflates the layout and binds the widgets, then starts
 * fetchAccounts. That callback fills fields from the first sign-in account and then calls initUI,
 * which sets visibility, the keyboard focus chain and values from the stored user. A photo comes
 * from the gallery or the camera, then passes through onActivityResult and cropImageOrUpload to an
 * upload whose result arrives as a local broadcast. Continue or the keyboard Done action calls
 * updateProfile, which sends the profile to the server and finishes with RESULT_OK on success.
 */
package me.welretor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.IImageDownloadedCallback;
import me.welretor.image.ImageFetcher;
import me.welretor.image.Utils;
import me.welretor.ui.UserUpdateContentProviderTask;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Widget fields are replaced on every setupUI call, so code that runs later must read them at that
 * point rather than keep its own references.
 */
public class ProfileFillerActivity extends SherlockActivity {

	private static final String TAG = LogUtils.getTag(ProfileFillerActivity.class);
	
	/** Request codes */
	private static final int SELECT_IMAGE = 1;
	/**
	 * Each request code is matched in onActivityResult. A CROP_PICTURE result can follow either a
	 * gallery pick or a camera capture.
	 */
	private static final int TAKE_PICTURE = 2;
	private static final int CROP_PICTURE = 3;
		
	/**
	 * These keys are looked up as substrings of the lower-cased cloud config lists, so they must
	 * stay lower case to match.
	 */
	private static final String TITLE_FIELD_SETTING = "title";
	private static final String COMPANY_FIELD_SETTING = "company";
	
	/**
	 * Bundle key for mOutputFileUri. The TAKE_PICTURE branch reads the file location from this
	 * field, not from the result intent, so the field must survive recreation.
	 */
	private static final String OUTPUT_FILE_URI_STATE = "outputFileUri";

	/** UI widgets */
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mTitleEditText;
	private EditText mCompanyEditText;
	private EditText mEmailAddressText;
	private TextView mGuestModeText;
	private ImageView mProfilePhotoImageView;
	private Button mContinueButton;
	
	/** Photo handling */
	private Uri mOutputFileUri;	
	private ImageFetcher mImageFetcher;
	/**
	 * A new receiver is created in each onResume and unregistered in onPause, so it only receives
	 * broadcasts while the screen is in the foreground.
	 */
	private BroadcastReceiver mPhotoUploadedReceiver;
	
	/** User */
	private User mUser;
	/**
	 * Application context, used by the upload receiver when it persists the updated user through
	 * StateManager.
	 */
	private Context mAppContext;
	
	/**
	 * Set once in onCreate. It decides whether the email field is shown and required, and whether
	 * first and last names are restored into the fields.
	 */
	private boolean mGuestModeEnabled;
	
	
	public static Intent createIntent(Context context) {
		return new Intent(context, ProfileFillerActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Brings back the camera output URI after the activity is recreated, so a pending
		// TAKE_PICTURE or CROP_PICTURE result can still find the file.
		if (savedInstanceState != null) {
			mOutputFileUri = savedInstanceState.getParcelable(OUTPUT_FILE_URI_STATE);
		}
		
		User user = StateManager.getUser(this);
		// Must be set before setupUI, which reads the guest flag to decide what to restore and
		// show.
		mGuestModeEnabled = user.isGuest();
		
		setupUI();

		getSupportActionBar().setTitle(R.string.profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key is only written when there is a URI; onCreate then gets null from getParcelable,
		// which matches the field's initial state.
		if (mOutputFileUri != null) {
			outState.putParcelable(OUTPUT_FILE_URI_STATE, mOutputFileUri);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The layout is inflated again for the new configuration. setupUI copies the typed text
		// out of the old widgets first, so user input survives the change.
		setupUI();
	}
	
	private void setupUI() {
		// The locals stay null on the first call because no widgets exist yet; a null value means
		// "nothing to restore" below.
		String firstName = null;
		String lastName = null;
		String title = null;
		String company = null;
		
		if (mFirstNameEditText != null) {
			firstName = mFirstNameEditText.getText().toString();
		}
		if (mLastNameEditText != null) {
			lastName = mLastNameEditText.getText().toString();
		}
		if (mTitleEditText != null) {
			title = mTitleEditText.getText().toString();
		}
		if (mCompanyEditText != null) {
			company = mCompanyEditText.getText().toString();
		}
		
		// After this call the old widget references point to views that are no longer shown, which
		// is why their text was read above.
		setContentView(R.layout.signin_fill_profile);

	    // Tints the action bar with the stored primary colour, passing
	    // R.color.action_bar_background to UIUtils.getCustomColor along with it.
	    int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(this), R.color.action_bar_background, this);
		ColorDrawable d = new ColorDrawable(brandColor);
		getSherlock().getActionBar().setBackgroundDrawable(d);
		
		mFirstNameEditText = (EditText) findViewById(R.id.profile_first_name_editText);
		mLastNameEditText = (EditText) findViewById(R.id.profile_last_name_editText);
		mTitleEditText = (EditText) findViewById(R.id.profile_title_editText);
		mCompanyEditText = (EditText) findViewById(R.id.profile_company_editText);
		mEmailAddressText = (EditText) findViewById(R.id.profile_email_editText);
		mGuestModeText = (TextView) findViewById(R.id.profile_guest_mode_text);
		mProfilePhotoImageView = (ImageView) findViewById(R.id.profile_image_imageView);

		mContinueButton = (Button) findViewById(R.id.profile_continueButton);
		
		// One watcher serves all five fields. It only re-evaluates areRequiredFieldsFilled, so
		// which field changed does not matter.
		ProfileTextWatcher watcher = new ProfileTextWatcher();
		mFirstNameEditText.addTextChangedListener(watcher);
		mLastNameEditText.addTextChangedListener(watcher);
		mTitleEditText.addTextChangedListener(watcher);
		mCompanyEditText.addTextChangedListener(watcher);
		mEmailAddressText.addTextChangedListener(watcher);

		
		mProfilePhotoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(mProfilePhotoImageView);
			}
		});
		
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateProfile();
			}
		});
		
		// Without this registration, openContextMenu in the click listener would show nothing;
		// onCreateContextMenu inflates the photo menu for this view.
		registerForContextMenu(mProfilePhotoImageView);
		
		// Get logged in user
		mUser = StateManager.getUser(this);
		
		mAppContext = getApplicationContext();
		// A new fetcher is created on every setupUI call, including after a configuration change.
		mImageFetcher = new ImageFetcher(this, 110);
		
		// Start auto fill fields of account if any
		fetchAccounts();
		
		// Restores values typed before the re-inflation. Names are skipped in guest mode. These
		// writes come after fetchAccounts is started, and whether its callback has already run
		// depends on SigninAccountHelper.
		if (firstName != null && !mGuestModeEnabled) {
			mFirstNameEditText.setText(firstName);
		}
		if (lastName != null && !mGuestModeEnabled) {
			mLastNameEditText.setText(lastName);
		}
		if (title != null) {
			mTitleEditText.setText(title);
		}
		if (company != null) {
			mCompanyEditText.setText(company);
		}
		// Sets the initial button state. From here on, ProfileTextWatcher keeps it current as the
		// user types.
		mContinueButton.setEnabled(areRequiredFieldsFilled());
		
		if (mGuestModeEnabled) {
			// show email field only if in guest mode (required field)
			mEmailAddressText.setVisibility(View.VISIBLE);
			mGuestModeText.setVisibility(View.VISIBLE);
			// Makes the keyboard action on the company field move on to the email field, which
			// only guest users see.
			mCompanyEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}
	
	
	/*
	 * Initialize the UI state:
	 *  - Show/hide optional fields
	 *  - Fill fields with existing values (if present)
	 */
	private void initUI() {
			
		// Builds the focus chain last name → title → company, skipping hidden fields, and gives
		// the last shown field the Done action. Example: title hidden and company shown, so last
		// name moves to company, and company submits on Done.
		if (isTitleFieldDisplayed()) {
			mLastNameEditText.setNextFocusDownId(R.id.profile_title_editText);
			if (isCompanyFieldDisplayed()) {
				mTitleEditText.setNextFocusDownId(R.id.profile_company_editText);
				setDoneAction(mCompanyEditText);
			} else {
				setDoneAction(mTitleEditText);
			}
		} else if (isCompanyFieldDisplayed()) {
			mLastNameEditText.setNextFocusDownId(R.id.profile_company_editText);
			setDoneAction(mCompanyEditText);
		} else {
			setDoneAction(mLastNameEditText);
		}

		// A hidden field is set to GONE. A shown field gets a hint, with the "optional" suffix
		// added when the registration settings do not require it.
		if (!isTitleFieldDisplayed()) {
			mTitleEditText.setVisibility(View.GONE);
		} else {
			String title = getString(R.string.title);
			if (!isTitleFieldRequired()) {
				title += " " + getString(R.string._optional_);
			}
			mTitleEditText.setHint(title);
		}

		if (!isCompanyFieldDisplayed()) {
			mCompanyEditText.setVisibility(View.GONE);
		} else {
			String company = getString(R.string.company);
			if (!isCompanyFieldRequired()) {
				company += " " + getString(R.string._optional_);
			}
			mCompanyEditText.setHint(company);
		}

		// Values from the stored profile overwrite any values set from the sign-in account, but
		// only when the profile is already set up. Guest users never get their names filled.
		if (mUser.isProfileSetup()) {
			if (!StringUtils.isEmpty(mUser.getFirstName()) && !mGuestModeEnabled) {
				mFirstNameEditText.setText(mUser.getFirstName());
			}
			if (!StringUtils.isEmpty(mUser.getLastName()) && !mGuestModeEnabled) {
				mLastNameEditText.setText(mUser.getLastName());
			}
			if (!StringUtils.isEmpty(mUser.getTitle())) {
				mTitleEditText.setText(mUser.getTitle());
			}
			if (!StringUtils.isEmpty(mUser.getCompany())) {
				mCompanyEditText.setText(mUser.getCompany());
			}
		}
			
		String picture = mUser.getImageUrl();
		// No image is loaded when the URL is blank or contains "noface" in any letter case. The
		// same test decides the contact photo upload in fetchAccounts.
		if (!(StringUtils.isBlank(picture)) && !picture.toLowerCase(Locale.US).contains("noface")) {
			mImageFetcher.loadImage(picture, mProfilePhotoImageView);
		}
		
		mContinueButton.setEnabled(areRequiredFieldsFilled());
	}
	
	/**
	 * Besides setting the IME action, this makes Done on the keyboard call updateProfile directly.
	 * Returning false leaves the event unconsumed, so the default Done handling still runs.
	 */
	private void setDoneAction(EditText edit) {
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					updateProfile();
				}
				return false;
			}
		});
	}
	
	/**
	 * Only the first account is used. Each non-blank value fills its field and moves focus to the
	 * next one, so focus ends after the last value found.
	 */
	private void fetchAccounts() {
		SigninAccountHelper.getUserAccounts(this, new SigninAccountHelper.SigninAccountsListListener() {
			
			@Override
			public void onAccountsRetrieved(List<SigninAccount> accounts) {
				
				if (accounts != null && !accounts.isEmpty()) {
					SigninAccount primaryAccount = accounts.get(0);
					String firstName = primaryAccount.getFirstName();
					String lastName = primaryAccount.getLastName();
					String title = primaryAccount.getTitle();
					String company = primaryAccount.getCompany();
					Uri photoUri = primaryAccount.getProfilePictureUri();
					
					if (!StringUtils.isBlank(firstName)) {
						mFirstNameEditText.setText(firstName);
						mLastNameEditText.requestFocus();
					}
					if (!StringUtils.isBlank(lastName)) {
						mLastNameEditText.setText(lastName);
						mTitleEditText.requestFocus();
					}
					if (!StringUtils.isBlank(title)) {
						mTitleEditText.setText(title);
						mCompanyEditText.requestFocus();
					}
					if (!StringUtils.isBlank(company)) {
						mCompanyEditText.setText(company);
					}
					if (photoUri != null) {
						// Upload photo only if there is not already a picture set
						if (StringUtils.isBlank(mUser.getImageUrl()) || mUser.getImageUrl().toLowerCase(Locale.US).contains("noface")) {
							// The contact photo is uploaded only when the user has no usable
							// picture, using the same blank or "noface" test as initUI. The result
							// comes back through the photo_uploaded broadcast.
							ImageUploadService.uploadContactProfilePhoto(ProfileFillerActivity.this, "" + mUser.getUserId(), photoUri);
						}
					}
					
				}
				// Called whether or not accounts were found, so initUI runs only through this
				// callback. It runs after the account values, so stored profile values take
				// precedence.
				initUI();
			}
		});
	}

	@Override
	protected void onResume() {		
		super.onResume();
				
		// Every broadcast reloads the photo. When the intent carries a User, it first replaces
		// mUser and persists it with the existing password token, so later checks see the new
		// image URL.
		mPhotoUploadedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				if (intent.hasExtra("photoUploadResult")) {
					User updatedMyProfile = (User) intent.getSerializableExtra("photoUploadResult");
					if (updatedMyProfile != null) {
						mUser = updatedMyProfile;
						StateManager.updateUser(mAppContext, mUser, StateManager.getPasswordToken(mAppContext));
						mImageFetcher.loadImage(mUser.getImageUrl(), mProfilePhotoImageView);
					} else {
						mImageFetcher.loadImage(mUser.getImageUrl(), mProfilePhotoImageView);
					}
				} else {
					mImageFetcher.loadImage(mUser.getImageUrl(), mProfilePhotoImageView);
				}
			}
		};
		
		IntentFilter filter =  new IntentFilter("me.welretor.photo_uploaded");
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
		// reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mPhotoUploadedReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mPhotoUploadedReceiver != null) {
			// Removes the receiver registered in onResume, keeping registration and unregistration
			// paired across pause and resume cycles.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhotoUploadedReceiver);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation counts as cancelling the profile step, so the caller gets
				// RESULT_CANCELED instead of RESULT_OK.
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_context_menu_items, menu);
		menu.setHeaderTitle(getString(R.string.menu_header_profile_photo));
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// Selecting from the gallery and taking a photo each start an activity for a result. Any
		// other item falls back to the base handler.
		if (item.getItemId() == R.id.profile_menu_image_select) {
			launchSelectPhoto();
		} else if (item.getItemId() == R.id.profile_menu_image_take) {
			launchPhoto();
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	private class ProfileTextWatcher implements TextWatcher {
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		public void afterTextChanged(Editable s) {
		
			// The button is only toggled when its state differs from the current result, so
			// repeated edits do not call setEnabled again.
			if (areRequiredFieldsFilled() && !mContinueButton.isEnabled()) {
				mContinueButton.setEnabled(true);
			} else if (!areRequiredFieldsFilled() && mContinueButton.isEnabled()) {
				mContinueButton.setEnabled(false);
			}
		}
	}
	
	private boolean areRequiredFieldsFilled() {
		// Values are trimmed, so spaces alone count as empty. Each optional clause passes when its
		// field is not required. Example: company required but blank gives false, even with both
		// names filled.
		return  mFirstNameEditText.getText().toString().trim().length() > 0 &&
				mLastNameEditText.getText().toString().trim().length() > 0 &&
				((isTitleFieldRequired() && mTitleEditText.getText().toString().trim().length() > 0) || !isTitleFieldRequired()) &&
				((isCompanyFieldRequired() && mCompanyEditText.getText().toString().trim().length() > 0) || !isCompanyFieldRequired()) &&
				((mGuestModeEnabled && mEmailAddressText.getText().toString().trim().length() > 0) || !mGuestModeEnabled);
	}

	protected void launchSelectPhoto() {
		// Opens a picker over external image media. The chosen content URI comes back in
		// data.getData() under SELECT_IMAGE.
		Intent photosIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photosIntent, SELECT_IMAGE);
	}

	protected void launchPhoto() {
		// The timestamp makes each capture a new file in the external storage root. The URI is
		// kept in mOutputFileUri because the camera writes to EXTRA_OUTPUT, and TAKE_PICTURE and
		// the crop fallbacks read that field.
		mOutputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "user_photo_"
	+ System.currentTimeMillis() + ".jpg"));

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
		startActivityForResult(cameraIntent, TAKE_PICTURE);
	}

	/**
	 * To support as much devices as possible (with/without crop image
	 * implemented).
	 * 
	 * @param uri URI of unkown content type
	 */
	private void cropImageOrUpload(Uri uri) {
		// Without mounted external storage, the user sees a toast and nothing is cropped or
		// uploaded.
		if (!Utils.isExternalStorageMounted()) {
			Toast.makeText(this, "No SD card mounted!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Requests a square crop (aspectX and aspectY both 1) with return-data false, so the crop
		// result is read from the result intent's URI or action rather than from inline image
		// data.
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// Utils.canIntentBeHandled decides the path. When no activity can handle the crop intent,
		// the uncropped image is uploaded directly.
		if (Utils.canIntentBeHandled(this, intent)) {
			// There is a crop image program installed, let's use it
			startActivityForResult(intent, CROP_PICTURE);
		} else {
			// No crop image program available, upload the image as is
			uploadImage(uri);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri localSelectedImageUri = data.getData();
				if (localSelectedImageUri != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
					// The cursor is queried on the URI as picked, before any rewrite. It is only
					// used to check that the provider returns a row.
					Cursor cursor = getContentResolver().query(localSelectedImageUri, filePathColumn, null, null, null);

					// Replaces the gallery3d provider authority prefix with the alternate one
					// named here. The next test relies on this rewrite to send the URI down the
					// download path.
					if (localSelectedImageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
						// use the com.google provider, not the com.android
						// provider.
						localSelectedImageUri = Uri.parse(localSelectedImageUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
					}

					// URIs from these two providers are downloaded by DownloadImageTask, which
					// calls back with a local URI for cropping. Other URIs go on only if the
					// cursor returned a row.
					if (localSelectedImageUri.toString().startsWith("content://com.sec.android.gallery3d.provider") || localSelectedImageUri.toString().startsWith("content://com.google.android.gallery3d")) {
						// If the cloud photo is selected, we should download it
						// from cloud
						DownloadImageTask task = new DownloadImageTask(this, getString(R.string.downloading_image_), false);
						task.setImageDownloadedCallback(new IImageDownloadedCallback() {
							@Override
							public void imageDownloaded(Uri uriToCrop) {
								cropImageOrUpload(uriToCrop);
							}
						});
						task.execute(localSelectedImageUri.toString());
					} else if (cursor != null && cursor.moveToFirst()) {
						cropImageOrUpload(localSelectedImageUri);
					} else {
						showErrorToast();
					}
					// Closed after the branch on every path. The download task is given only the
					// URI string, so it does not depend on this cursor.
					if (cursor != null) {
						cursor.close();
					}
				} else {
					showErrorToast();
				}
			}
		} else if (requestCode == TAKE_PICTURE) {

			if (resultCode == RESULT_OK) {
				// The camera result intent is not read. The file location comes from
				// mOutputFileUri, which launchPhoto set or onCreate restored.
				Uri cameraImageUri = mOutputFileUri;
				if (cameraImageUri != null) {
					cropImageOrUpload(cameraImageUri);
				} else {
					showErrorToast();
				}
			}
		} else if (requestCode == CROP_PICTURE) {

			if (resultCode == RESULT_OK) {

				Uri path = data.getData();
				try {
					// Fall back to the URI passed as the result intent's action
					if (path == null && data.getAction() != null) {
						path = Uri.parse((data.getAction()));
					}
					if (path == null) {
						if (mOutputFileUri != null) {
							Toast.makeText(this, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
							uploadImage(mOutputFileUri);
						}
					} else {
						Uri uri = path;
						// A content URI is converted to a file URI. A null result means it could
						// not be resolved, and the camera file is used instead when there is one.
						if ((uri.getScheme() != null) && (uri.getScheme().equalsIgnoreCase("content"))) {
							uri = Utils.getRealPathFromURI(this, path);
						}
						if (uri == null) {
							if (mOutputFileUri != null) {
								Toast.makeText(this, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
								uploadImage(mOutputFileUri);
							} else {
								Toast.makeText(this, R.string.unable_to_process_photo, Toast.LENGTH_SHORT).show();
							}
						} else {
							uploadImage(uri);
						}
					}
				} catch (Exception e) {
					// The exception is reported and a toast shown only when mOutputFileUri is set;
					// otherwise the failure passes without a report.
					if (mOutputFileUri != null) {
						CrashReportUtils.reportException(e);
						Log.e(TAG, "Error cropping image. uri = " + path, e);
						Toast.makeText(this, R.string.unable_to_process_photo, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Crop did not succeed, upload the original picture
				if (mOutputFileUri != null) {
					// Only launchPhoto sets mOutputFileUri. When the crop does not return
					// RESULT_OK and the field is null, nothing is uploaded.
					Toast.makeText(this, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
					uploadImage(mOutputFileUri);
				}
			}

		}
	}
	
	private void showErrorToast() {
		Toast.makeText(this, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
	}

	private void uploadImage(Uri imageUri) {
		Uri uri = imageUri;
		// Content URIs are resolved to a real path before the upload service sees them. An
		// unresolved URI produces an error toast instead of an upload.
		if ((uri.getScheme() != null) && (uri.getScheme().equalsIgnoreCase("content"))) {
			uri = Utils.getRealPathFromURI(this, uri);
		}
		if (uri == null) {
			Toast.makeText(this, R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
		} else {
			// The user id is passed as a string. The service reports completion through the
			// photo_uploaded broadcast handled in onResume.
			ImageUploadService.uploadProfilePhotos(this, "" + mUser.getUserId(), uri);
		}
	}
	
	private void updateProfile() {
		// Values are trimmed here as in areRequiredFieldsFilled, so the server gets the same text
		// the validation checked.
		final int userId = StateManager.getUserId(this);
		final String userName = StateManager.getUserName(this);
		final String firstName = mFirstNameEditText.getText().toString().trim();
		final String lastName = mLastNameEditText.getText().toString().trim();
		final String title = mTitleEditText.getText().toString().trim();
		final String company = mCompanyEditText.getText().toString().trim();
 
		final String emailValue;
		if (mGuestModeEnabled) {
			emailValue = mEmailAddressText.getText().toString().trim();
		} else {
			// No change on email value
			emailValue = null;
		}
		
		// Calculate "receive" notifications setting
		boolean notificationsToReceive = false;
		// The notifications setting defaults to false when the notifications manager or its
		// settings are missing. The resulting value is sent unchanged with the profile update.
		if (((WelreTorApplication) getApplication()).getNotificationsManager() != null && ((WelreTorApplication) getApplication()).getNotificationsManager().getSettings() != null) {
			notificationsToReceive = ((WelreTorApplication) getApplication()).getNotificationsManager().getSettings().isReceive();
		}

		final boolean notificationsToReceiveValue = notificationsToReceive;

		ApiCaller<User> caller = new ApiCaller<User>(this, getString(R.string.register), R.string.profile_updating) {

			@Override
			protected User callApi(Object... params) throws ResponseException {
				// Runs the update request with the values captured above. The nulls stand for
				// fields this screen does not edit, and the SSO flag comes from a boolean
				// resource.
				return ServerApi.updateUser(userId, userName, firstName, lastName, title, null, company, null, null, emailValue, notificationsToReceiveValue, ProfileFillerActivity.this.getResources().getBoolean(R.bool.sso_login_enabled));
			}

			@Override
			protected void onCallback(User result, Object... params) {
				((WelreTorApplication) ProfileFillerActivity.this.getApplication()).updateUser(result);
				if (mGuestModeEnabled) {
					StateManager.keepUserEmailAddress(ProfileFillerActivity.this.getApplicationContext(), emailValue);
				}
				new UserUpdateContentProviderTask(ProfileFillerActivity.this.getApplicationContext()).execute(result);
				
				super.onCallback(result, params);

				// Can proceed to the next activity
				ProfileFillerActivity.this.setResult(RESULT_OK);
				ProfileFillerActivity.this.finish();
			}

			@Override
			protected void onError(ResponseException error) {
				// Error code 316 gets its own toast about the email being registered to another
				// account. Every other error goes to ApiCaller's default handling.
				if (error.getErrorCode() == 316) {
					Toast.makeText(ProfileFillerActivity.this, R.string.this_email_address_is_registered_to_another_account, Toast.LENGTH_SHORT).show();
				} else {
					super.onError(error);
				}
			}

		};

		caller.doCall();
	}

	private boolean isTitleFieldRequired() {
		return isFieldRequired(TITLE_FIELD_SETTING) && isTitleFieldDisplayed(); // If configured to not display then it is not required
	}
  
	private boolean isCompanyFieldRequired() {
		return isFieldRequired(COMPANY_FIELD_SETTING) && isCompanyFieldDisplayed(); // If configured to not display then it is not required
	}

	private boolean isTitleFieldDisplayed() {
		return isFieldDisplayed(TITLE_FIELD_SETTING);
	}
	
	private boolean isCompanyFieldDisplayed() {
		return isFieldDisplayed(COMPANY_FIELD_SETTING);
	}

	private boolean isFieldDisplayed(String fieldName) {
		// Uses a plain substring test on the lower-cased setting. For example, "Name,Title"
		// becomes "name,title", which contains "title", so the title field is shown.
		String requiredFields = CloudConfigFileManager.getSetting(this, CloudConfigSetting.REQUIRED_FIELDS_FOR_SETTINGS).toLowerCase(Locale.US);
		return requiredFields.contains(fieldName);
	}
	
	private boolean isFieldRequired(String fieldName) {
		// Reads a separate registration setting from the display one. A field counts as required
		// only if it also appears in the display list.
		String requiredFields = CloudConfigFileManager.getSetting(this, CloudConfigSetting.REQUIRED_FIELDS_FOR_REGISTRATION).toLowerCase(Locale.US);
		return requiredFields.contains(fieldName);
	}
}
