/*
 * Abstract fragment that hosts a WebView, loads a URL supplied by the subclass and exposes a
 * subclass object to page scripts under a subclass-chosen name. The WebView client shows a spinner
 * and hides the web view while a page loads. When the page finishes, it reverses that and runs the
 * subclass's JavaScript string through loadUrl. WebView setup is posted to the view's queue, so it
 * runs on the UI thread after onCreateView returns. Subclasses supply the URL, the script, the
 * interface object and its name through four abstract methods.
 */
package me.welretor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.welretor.R;

/**
 * 
 * This is the class that handles the displaying of all  
 * custom html within the fragments
 *
 */
public abstract class BaseCustomWebFragment extends BaseFragment {

       /*
        * These two are our Chrome and Webview Clients
        */
       private WebViewClient mWebViewClient = new WebViewClient() {

              // Runs for every navigation; INVISIBLE keeps the web view's layout space while the
              // spinner shows.
              @Override
              public void onPageStarted(WebView view, String url, Bitmap favicon) {
                     super.onPageStarted(view, url, favicon);
                     mLoadingSpinner.setVisibility(View.VISIBLE);
                     getWebView().setVisibility(View.INVISIBLE);
              }

              @Override
              public void onPageFinished(WebView view, String url) {
                     // The script string is loaded after every finished page, including later
                     // navigations, not only the first.
                     super.onPageFinished(view, url);
                     mLoadingSpinner.setVisibility(View.GONE);
                     getWebView().setVisibility(View.VISIBLE);

                     /*
                      * Once the webview is done loading we want to call the JS function
                      * At this point the function should exist
                      */
                     getWebView().loadUrl(getJavaScriptFunctionToLoad());

              }

              @Override
              public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                     // Failures are logged and shown as a long toast with the error code and
                     // description.
                     Log.e("dd", "Error " + errorCode + ": " + description);
                     Toast.makeText(view.getContext(), getString(R.string.error) + " " + errorCode + ": " + description, Toast.LENGTH_LONG).show();
                     super.onReceivedError(view, errorCode, description, failingUrl);
              }
       };
       private WebChromeClient mWebChromeClient = new WebChromeClient() {
              @Override
              public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                     Log.i("dd", "JS Console message: (" + sourceID + ": " + lineNumber + ") " + message);
              }
       };
       private WebView mWebView;
       private View mLoadingSpinner;
       /*
        * Set this variable to true to clear the cache on every webview load
        * from a server. This should never be set to true for release builds.
        */
       private static boolean CLEAR_CACHE_ON_LOAD = false;
       
       @Override
       public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setHasOptionsMenu(true);
       }

       @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          // Inflated with a null parent, so the layout params are set here to fill the container.
          ViewGroup mainContainer = (ViewGroup) inflater.inflate(R.layout.venue_map_webview, null);
          mainContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          mLoadingSpinner = mainContainer.findViewById(R.id.loading_spinner);
          setWebView((WebView)mainContainer.findViewById(R.id.webview));
          getWebView().setWebChromeClient(mWebChromeClient);
          getWebView().setWebViewClient(mWebViewClient);
          getWebView().post(new Runnable() {
              @Override
              public void run() {
                  if (CLEAR_CACHE_ON_LOAD) {
                	  // Passing true also clears cached files on disk, not only memory.
                	  getWebView().clearCache(true);
                  }

                  getWebView().getSettings().setJavaScriptEnabled(true);
                  // Scripts may run, but they cannot open new windows without a user action.
                  getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                  getWebView().loadUrl(getUrltoLoad());
                  // The object from getJavascriptInterFace becomes visible to page scripts under
                  // the name from getJavaScriptInterfaceName.
                  getWebView().addJavascriptInterface(getJavascriptInterFace(), getJavaScriptInterfaceName());
              }
          });
          
          return mainContainer;
       }

       
       /**
        * Public, so a caller can swap the WebView; the clients set in onCreateView stay on the
        * original view.
        */
       public void setWebView(WebView webView){
    	   mWebView = webView;
       }
       
       protected WebView getWebView(){
    	   return mWebView;
       }
       
		/**
		 * Address loaded into the WebView when the posted setup runs.
		 */
		protected abstract String getUrltoLoad();
		
		/**
		 * String passed to loadUrl after each page finishes, so it must be a form WebView runs as
		 * script.
		 */
		protected abstract String getJavaScriptFunctionToLoad();
		
		protected abstract String getJavaScriptInterfaceName();
		
		protected abstract Object getJavascriptInterFace();
}
