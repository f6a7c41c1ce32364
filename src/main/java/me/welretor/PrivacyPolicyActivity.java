package me.welretor;

import android.os.Bundle;

import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.WebViewActivity;
import me.welretor.util.CloudConfigFileManager;

/**
 * The privacy policy page for the sign-in screens. As in the settings screen, a URL from the
 * event's cloud config wins over the bundled R.string.privacy_policy_url.
 */
public class PrivacyPolicyActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Privacy Policy");
	}

	@Override
	protected String getUrl() {
		String defaultPrivacyPolicyUrl = getString(R.string.privacy_policy_url);
		return CloudConfigFileManager.getSetting(this, CloudConfigSetting.PRIVACY_POLICY_URL, defaultPrivacyPolicyUrl);
	}
}
