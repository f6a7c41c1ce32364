/*
 * Shows a photo feed web page and opens the comments of a check-in when the page reports a tap on
 * its photo. The feed URL is signed before loading, and the injected script forwards taps to
 * mPhotoJsiImpl under the name AndroidPhotoHandler. The options menu adds a take-photo action.
 */
package me.welretor.ui;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.HyveFragmentActivity;

public class WebPhotoFragment extends BaseCustomWebFragment {
	
	private final String PHOTO_URL = "http://app.welretor.me/templates/photofeed.aspx";
	private String url;

	interface PhotoJsi {
		public void click(String checkInId, String uri);
	}
	
	@Override
	protected String getUrltoLoad() {
		url = PHOTO_URL;
		url = ServerApi.signWithOauth(url);
		return url;
	}
	@Override
	protected String getJavaScriptFunctionToLoad() {
		return "javascript:setClickHandler(function(checkInId,imageUrl) { AndroidPhotoHandler.click(checkInId, imageUrl); });";
	}
	
	@Override
	protected Object getJavascriptInterFace() {
		return mPhotoJsiImpl;
	}
	
	@Override
	protected String getJavaScriptInterfaceName() {
		return "AndroidPhotoHandler";
	}

	private PhotoJsi mPhotoJsiImpl = new PhotoJsi() {

		@JavascriptInterface
		public void click(String checkInId, String imageUrl) {
			Log.d("DD", "checkin id is" + checkInId);
			// Only the check-in id goes into the intent, and null is passed for the third
			// argument.
			Intent intent = CheckinCommentsFragmentActivity.createIntent(getActivity(), checkInId, null);
            startActivity(intent);
		}

	};
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.photo_feed_menu, menu);
	}
	
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean handled = true;
		// The take-photo item starts HyveFragmentActivity; every other item is left to the
		// superclass and its answer returned.
		if (item.getItemId() == R.id.menu_take_photo) {
			Intent intent = HyveFragmentActivity.createIntent(getActivity(), true);
			startActivity(intent);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
