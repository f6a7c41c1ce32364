/*
 * Drives the profile screen three ways: a registrant who adds a gallery photo, a guest who is held
 * back by required fields and by an email address already in use, and a device owner whose contact
 * card fills the form. Two test-only content providers answer the app's queries. Gallery serves a
 * picked image, and OwnerProfile serves the owner's contact data and photo. Each reads a static
 * field that must be set before Robolectric registers it. The jpeg helper writes the image file
 * that both providers point to.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.welretor.api.ServerApi;
import me.welretor.api.model.User;
import me.welretor.ui.phone.MainFragmentActivity;

/** Completing the profile of a new registrant, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFillerTest {

	private final AppDriver app = new AppDriver();
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void freshServer() {
		AppDriver.resetServer();
	}

	@Test
	public void aNewRegistrantFillsTheProfileWithAGalleryPhotoAndGoesOn() throws Exception {
		app.signInToEvent("bo@fourgworld.example", "secret2", "4G World Summit");
		ProfileFillerActivity profile = app.waitForScreen(ProfileFillerActivity.class, 15000);
		// Read once the profile screen is up, by which point sign-in has stored the user; used
		// later to fetch the same user from the server.
		int userId = StateManager.getUserId(context);

		// galleryImage runs first, so the media provider is registered before the picked URI comes
		// back to the activity.
		pickFromGallery(profile, galleryImage(profile));
		ImageView photo = (ImageView) profile.findViewById(R.id.profile_image_imageView);
		// A TransitionDrawable on the view is taken as the sign that the photo loaded; this waits
		// up to 10000 ms.
		app.waitFor(() -> photo.getDrawable() instanceof TransitionDrawable, 10000);
		assertTrue("the uploaded photo is shown", photo.getDrawable() instanceof TransitionDrawable);

		app.type(R.id.profile_first_name_editText, "Bo");
		app.type(R.id.profile_last_name_editText, "Berg");
		app.type(R.id.profile_title_editText, "Analyst");
		app.type(R.id.profile_company_editText, "Telco One");
		app.click(R.id.profile_continueButton);
		app.waitForScreen(MainFragmentActivity.class, 15000);

		User onServer = ServerApi.getUserById(userId);
		assertEquals("Berg", onServer.getLastName());
		assertTrue(onServer.isProfileSetup());
		assertTrue(onServer.getImageUrl(), onServer.getImageUrl().endsWith(".jpg"));
		// Downloads the stored image and checks its first two bytes, 0xFF 0xD8, which are the JPEG
		// start-of-image marker.
		try (InputStream in = new URL(onServer.getImageUrl()).openStream()) {
			byte[] jpeg = in.readAllBytes();
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
		}
		assertTrue(StateManager.getUser(context).isProfileSetup());
	}

	@Test
	public void nextWaitsForTheFieldsTheEventRequiresAndAGuestCannotTakeAnotherAccountsAddress() {
		// Starts from the splash screen with no sign-in, so the guest path is offered on the
		// account chooser.
		app.launch(SplashScreenActivity.class);
		app.waitForScreen(SignInChooseAccountActivity.class, 6000);
		app.clickText(context.getString(R.string.continue_as_a_guest));
		ProfileFillerActivity profile = app.waitForScreen(ProfileFillerActivity.class, 15000);

		app.type(R.id.profile_first_name_editText, "Gus");
		app.type(R.id.profile_last_name_editText, "Guest");
		// This address already belongs to an existing account on the server, so the submit is
		// expected to be rejected.
		app.type(R.id.profile_email_editText, "ana@fourgworld.example");
		app.type(R.id.profile_title_editText, "Visitor");
		// Title is filled but company is still empty, and both are required fields of the event,
		// so the button stays disabled until company is typed.
		assertFalse("company is required by the event", profile.findViewById(R.id.profile_continueButton).isEnabled());
		app.type(R.id.profile_company_editText, "Self");
		assertTrue(profile.findViewById(R.id.profile_continueButton).isEnabled());

		app.click(R.id.profile_continueButton);
		String taken = context.getString(R.string.this_email_address_is_registered_to_another_account);
		// String.valueOf turns a missing toast (null) into text, so the check does not throw while
		// it waits for the first toast.
		app.waitFor(() -> taken.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);

		assertEquals(taken, ShadowToast.getTextOfLatestToast());
		// Compares by reference: the rejected submit must leave this same profile activity on top.
		assertTrue(app.top() == profile);
		assertFalse(StateManager.getUser(context).isProfileSetup());
	}

	@Test
	public void theDeviceOwnersProfileFillsTheFormAndItsPhotoIsUploaded() throws Exception {
		// Signs in without choosing an event, so the device account and owner card can be set up
		// before the profile screen opens.
		app.signIn("bo@fourgworld.example", "secret2");
		SignInEventPickerActivity picker = app.waitForScreen(SignInEventPickerActivity.class, 5000);
		app.waitFor(() -> AppDriver.visibleTexts(picker).contains("4G World Summit"), 5000);
		// the device's account, and its owner's contact card with a photo
		shadowOf(AccountManager.get(context)).addAccount(new Account("bo@fourgworld.example", "com.google"));
		// The photo must be set before the provider is created, because OwnerProfile reads the
		// static field.
		OwnerProfile.photo = jpeg(new File(context.getFilesDir(), "owner.jpg"));
		Robolectric.buildContentProvider(OwnerProfile.class).create(ContactsContract.AUTHORITY);

		app.clickText("4G World Summit");
		ProfileFillerActivity profile = app.waitForScreen(ProfileFillerActivity.class, 15000);
		// The button enables once the required fields are filled from the contact card, so this
		// wait also covers the prefill.
		app.waitFor(() -> profile.findViewById(R.id.profile_continueButton).isEnabled(), 5000);
		int userId = StateManager.getUserId(context);

		assertEquals("Berg", ((TextView) profile.findViewById(R.id.profile_last_name_editText)).getText().toString());
		assertEquals("Telco One", ((TextView) profile.findViewById(R.id.profile_company_editText)).getText().toString());
		// The photo upload is asynchronous; this polls the locally stored user before checking the
		// server's copy.
		app.waitFor(() -> StateManager.getUser(context).getImageUrl().endsWith(".jpg"), 10000);
		assertTrue(ServerApi.getUserById(userId).getImageUrl().endsWith(".jpg"));
	}

	/** Taps the photo, chooses the gallery and hands back the image as the gallery app would. */
	private void pickFromGallery(Activity profile, Uri image) {
		// Each settle lets the click's dialog or chooser appear before the next tap.
		app.click(R.id.profile_image_imageView);
		app.settle();
		app.clickText(context.getString(R.string.select_photo));
		app.settle();
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Delivers RESULT_OK with the image URI as the reply to a pick intent with the same action
		// and URI as the one the activity started.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
	}

	/** A JPEG in the device's gallery (the media provider) on a mounted card. */
	private static Uri galleryImage(Activity activity) throws Exception {
		// External storage is reported as mounted before the media provider is registered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.path = jpeg(new File(activity.getFilesDir(), "IMG_0001.jpg")).getAbsolutePath();
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		// Gallery ignores the id at the end of the URI and answers every query with the same row.
		return Uri.parse("content://media/external/images/media/1");
	}

	private static File jpeg(File file) throws Exception {
		// A new BufferedImage is all zeros, so this writes a plain black 64×64 RGB JPEG and
		// returns the same File.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The device owner's contact card: name, job and photo. */
	public static class OwnerProfile extends Gallery {
		static File photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Queries on the profile's data directory get one name row and one organization row;
			// any other query gets one row holding the photo URI. The rows must match the caller's
			// projection in length and order, or MatrixCursor.addRow throws.
			if (uri.getPath().endsWith(ContactsContract.Contacts.Data.CONTENT_DIRECTORY)) {
				// columns: mime type, given name, family name, company, job title
				cursor.addRow(new Object[] {StructuredName.CONTENT_ITEM_TYPE, "Bo", "Berg", null, null});
				cursor.addRow(new Object[] {Organization.CONTENT_ITEM_TYPE, null, null, "Telco One", "Analyst"});
			} else {
				cursor.addRow(new Object[] {"content://" + ContactsContract.AUTHORITY + "/profile/photo"});
			}
			return cursor;
		}

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the stored photo read-only from offset 0 for its full length, whatever URI or
			// mode is asked for.
			return new AssetFileDescriptor(ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY), 0, photo.length());
		}
	}

	/** The media provider's answer for the picked image: its file path and name. */
	public static class Gallery extends ContentProvider {
		/**
		 * Absolute path of the JPEG, set by galleryImage before the provider is created.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// The DATA column gets the full path; every other requested column gets only the
				// file name, e.g. "IMG_0001.jpg".
				row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? path : new File(path).getName();
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Reports the same type for every URI, matching the JPEG the test writes.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns no URI, and delete and update report zero
			// rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
