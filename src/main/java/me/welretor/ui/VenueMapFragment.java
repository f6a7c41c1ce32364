/*
 * Displays a map web page and turns taps on its items into navigation within the app. It supplies
 * the URL, script and bridge object that BaseCustomWebFragment asks for. The URL may carry an item
 * id from the fragment arguments, and the script routes the page's item clicks to mMapJsiImpl
 * under the name AndroidMapHandler. A resource flag read in onCreate decides whether onDestroy
 * deactivates the application's indoor locator.
 */
package me.welretor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.provider.DDProvider;

public class VenueMapFragment extends BaseCustomWebFragment {
	
	private static final String TAG = "VenueMap";
	interface MapJsi {
		public void click(int itemId);
	}
	
	private final String MAP_URL = "http://app.welretor.me/templates/map.aspx";
	private String url;
	private boolean isIndoorLocationEnabled = false;
	private static final boolean OAUTH_SIGN = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String indoorSetting = getResources().getString(R.string.indoor_location_enabled);
		// The comparison ignores case, so "TRUE" also enables it, and any other value keeps the
		// flag false.
		if (indoorSetting.equalsIgnoreCase("true")) {
			isIndoorLocationEnabled = true;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isIndoorLocationEnabled) {
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	protected String getUrltoLoad() {
		url = MAP_URL;
		Intent mIntent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());
		// An absent ARGS extra reads as 0, meaning no item. For example, 17 appends ?itemid=17,
		// and the query is added before signing so it is part of the signed string.
		if (mIntent.getIntExtra("ARGS", 0) != 0) {
			int venueItemId = mIntent.getIntExtra("ARGS", 0);
			url = url +"?itemid="+venueItemId;
		}
		url = ServerApi.signWithOauth(url);
		return url;
	}
	
	@Override
	protected String getJavaScriptFunctionToLoad() {
		// The function name in this script must match getJavaScriptInterfaceName, or the page's
		// calls reach no object.
		return "javascript:setClickHandler(function(itemId) { AndroidMapHandler.click(itemId); });";
	}
	@JavascriptInterface
	@Override
	protected Object getJavascriptInterFace() {
		return mMapJsiImpl;
	}
	
	@JavascriptInterface
	@Override
	protected String getJavaScriptInterfaceName() {
		return "AndroidMapHandler";
	}
	
	private MapJsi mMapJsiImpl = new MapJsi() {
		
		@JavascriptInterface
		public void click(int itemId) {
			
			Log.d("DD", "Inside mapjsi interface");

			Uri uri = DDProvider.BusinessTable.buildItemUri(String.valueOf(itemId));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			((BaseNavigationDrawerFragmentActivity)getActivity()).openActivityOrFragment(intent);
		}

	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isIndoorLocationEnabled) {
			((WelreTorApplication)getActivity().getApplication()).deactivateIndoorLocator();
		}
	}
}
