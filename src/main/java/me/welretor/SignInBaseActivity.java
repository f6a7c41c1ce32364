/*
 * Shared base for sign-in screens. It makes sure a per-install UUID exists, runs guest or email
 * authentication through ApiCaller, and reports the outcome to subclasses through the two abstract
 * hooks. On success the first returned GlobalUser is stored in StateManager before
 * onAuthenticationSuccess runs. Failures go to onAuthenticationError with the email, or with null
 * for a guest. It also builds the support email intent with device and version details, and the
 * transition drawable subclasses use for alerts.
 */
package me.welretor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang.StringUtils;

public abstract class SignInBaseActivity extends SherlockFragmentActivity {
  
  /**
   * Set in onCreate and read by both authentication calls, so those calls must run after onCreate.
   */
  private String mInstallId;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Check for a stored installId, or generate one if there isn't one
    if (StringUtils.isEmpty(StateManager.getInstallId(this))) {
      mInstallId = UUID.randomUUID().toString();
      StateManager.keepInstallId(this, mInstallId);
    } else {
      mInstallId = StateManager.getInstallId(this);
    }
  }
  
  protected abstract void onAuthenticationSuccess(GlobalUser user);
  
  protected abstract void onAuthenticationError(String emailAddress, ResponseException e);
  
  protected void authenticateGuest() {
    ApiCaller<List<GlobalUser>> AuthenticationCaller = new ApiCaller<List<GlobalUser>>(this, getString(R.string.login), R.string.login_logging_in, R.string.login_successful) {

      @Override
      protected List<GlobalUser> callApi(Object... params) throws ResponseException {
        return ServerApi.authenticateGuest(mInstallId);
      }
      
      @Override
      protected void onCallback(List<GlobalUser> result, Object... params) {
        // A null result does nothing. Only the first element is used, so a non-null list must hold
        // at least one user.
        if (result != null) {
          GlobalUser user = result.get(0);
          StateManager.setGlobalUser(SignInBaseActivity.this, user);
          onAuthenticationSuccess(user);
        }
      }
      
      @Override
      protected void onError(ResponseException e) {
        // Guest sign-in has no email, so null is passed to the error hook.
        onAuthenticationError(null, e);
      }
      
    };
    AuthenticationCaller.doCall();
  }
    
  protected void authenticate(final String emailAddress, final String password) { 
    ApiCaller<List<GlobalUser>> AuthenticationCaller = new ApiCaller<List<GlobalUser>>(this, getString(R.string.login), R.string.login_logging_in, R.string.login_successful) {

      @Override
      protected List<GlobalUser> callApi(Object... params) throws ResponseException {
        GlobalUser globalUser = StateManager.getGlobalUser(SignInBaseActivity.this);
        List<GlobalUser> globalUserList;
        // emailAddress must not be null because equals is called on it. A stored user with the
        // same email skips the server call and is returned as a one-item list; the password is not
        // checked in that case.
        if ((globalUser != null) && (emailAddress.equals(globalUser.getEmailAddress()))) {
          // This user was authenticated previously
          globalUserList = new ArrayList<GlobalUser>();
          globalUserList.add(globalUser);
        } else {
          // Clear the saved user and sharedpref settings
          StateManager.clearSharedPref(SignInBaseActivity.this, false);
          StateManager.clearGlobalUser(SignInBaseActivity.this);
          // Authenticate the user
          globalUserList = ServerApi.authenticateV2(emailAddress, password, mInstallId);
        }
        return globalUserList;
      }
      
      @Override
      protected void onCallback(List<GlobalUser> result, Object... params) {
        if (result != null) {
          GlobalUser user = result.get(0);
          StateManager.setGlobalUser(SignInBaseActivity.this, user);
          onAuthenticationSuccess(user);
        }
      }
      
      @Override
      protected void onError(ResponseException e) {
        onAuthenticationError(emailAddress, e);
      }
      
    };
    AuthenticationCaller.doCall();
  }
  
  protected TransitionDrawable getAlertTransitionDrawable() {
    // Two-layer drawable that fades from transparent to the alert background color once
    // startTransition is called on it.
    final ColorDrawable startColor = new ColorDrawable(getResources().getColor(android.R.color.transparent));
    final ColorDrawable endColor = new ColorDrawable(getResources().getColor(R.color.v3_alert_background_color));
    final ColorDrawable[] color = {startColor, endColor};
    return new TransitionDrawable(color);
  }
  
  protected void sendSupportEmail() {
    Resources res = getResources();
    sendSupportEmailFromTemplate(res.getString(R.string.unable_to_login_template, res.getString(R.string.app_name), getDeviceInfo(), getVersionName()));
  }
  
  protected void sendSupportEmail(String fromEmailAddress) {
    Resources res = getResources();
    sendSupportEmailFromTemplate(res.getString(R.string.unable_to_login_email_template, 
        res.getString(R.string.app_name), 
        fromEmailAddress, 
        getDeviceInfo(), 
        getVersionName()));
  }
  
  private void sendSupportEmailFromTemplate(String template) {
    Resources res = getResources();
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("message/rfc822");
    // Sends the message to any app that handles ACTION_SEND with the message/rfc822 type. The
    // subject is the app name, a colon, then the unable-to-login string.
    i.putExtra(Intent.EXTRA_EMAIL, new String[]{res.getString(R.string.support_email_address)});
    i.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name) + ": " + res.getString(R.string.unable_to_login));
    i.putExtra(Intent.EXTRA_TEXT, template);
    try {
      //start email intent
      startActivity(i);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(SignInBaseActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
  }
  
  private String getDeviceInfo() {
    // Produces text of the form "MODEL (PRODUCT), Android RELEASE", taken from the Build fields.
    return Build.MODEL+" ("+Build.PRODUCT+"), Android "+Build.VERSION.RELEASE;
  }
  
  private String getVersionName() {
    // Starts with the text of R.string.error, so a failed package lookup still returns a readable
    // string.
    String versionName = getResources().getString(R.string.error);
    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      versionName = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return versionName;
  }
  
  /**
   * Besides storing the global user, also keeps its email separately through keepUserEmailAddress.
   */
  protected void saveGlobalUser(GlobalUser globalUser) {
    String emailAddress = globalUser.getEmailAddress();
    StateManager.keepUserEmailAddress(SignInBaseActivity.this, emailAddress);
    StateManager.setGlobalUser(SignInBaseActivity.this, globalUser);
  }
    
  
}
