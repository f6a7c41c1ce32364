package me.welretor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import me.welretor.R;

/**
 * Shows one web page outside the navigation drawer, for screens used before sign-in (password
 * reset, privacy policy). Links open in the same view and Back walks the page history before it
 * closes the screen.
 */
public class WebViewActivity extends SherlockActivity {

	private static final String EXTRA_URL = "url";

	private WebView mWebView;
	private ProgressBar mProgressBar;

	public static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		return intent;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mWebView = (WebView) findViewById(R.id.website_webView);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_spinner);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Without a client, links would leave the app for the browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (mProgressBar != null) {
					mProgressBar.setProgress(newProgress);
					mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				}
			}
		});

		if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
			String url = getUrl();
			if (url != null) {
				mWebView.loadUrl(url);
			}
		}
	}

	/**
	 * The page to show; subclasses that know their page override this.
	 */
	protected String getUrl() {
		return getIntent().getStringExtra(EXTRA_URL);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Stops loading and frees the page before the window goes away.
		mWebView.destroy();
		super.onDestroy();
	}
}
