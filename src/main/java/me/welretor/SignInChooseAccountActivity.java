/*
 * Sign-in screen that lists accounts found for the device and lets the user pick one, enter
 * another email, use guest mode, open the privacy policy or email support. SigninAccountHelper
 * reports accounts back through onAccountsRetrieved, which adds one row per account followed by
 * the use-another-account button. Picking a row authenticates by email only. A successful sign-in,
 * the enter-email screen returning RESULT_OK, or error code 1404 each close this activity with
 * RESULT_OK. Error code 1405 shows a fading no-access alert. mAccounts and mCurrentlyHasNoAccess
 * let setupUI rebuild the same state after a configuration change re-inflates the layout.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.ResponseException;

public class SignInChooseAccountActivity extends SignInBaseActivity implements SigninAccountHelper.SigninAccountsListListener {
  
  /**
   * Request code that onActivityResult matches to detect the enter-email screen.
   */
  private static final int ENTER_EMAIL_ADDRESS_ACTIVITY = 0;
  
  private Context mContext;
  
  /**
   * Kept across setupUI calls so a rebuilt layout shows the alert again.
   */
  private boolean mCurrentlyHasNoAccess = false;
  
  private View mNoAccessContainer;
  private List<SigninAccount> mAccounts;
  private Button mUseAnotherAccount;
  private TextView mGuestModeView;
  private TextView mPrivacyPolicyTextView;
  private TextView mEmailSupportTextView;
  private TextView mNoAccessAlertTextView;
  private TableLayout mAccountsList;
  private TransitionDrawable mAlertTransitionDrawable;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.signin_choose_account);

    getSupportActionBar().hide();

    mContext = this;
    
    mAccounts = new ArrayList<SigninAccount>();
    
    setupUI();
  }
    
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-inflating replaces every view, so setupUI must look up each field and set each listener
    // again.
    setContentView(R.layout.signin_choose_account);
    setupUI();
  }
  
  private void setupUI() {
    // A new drawable is made on each setup and attached to the newly found container further down.
    mAlertTransitionDrawable = getAlertTransitionDrawable();
    
    // Inflated rather than looked up, because fillAccountListView appends it to the table after
    // the account rows.
    mUseAnotherAccount = (Button) getLayoutInflater().inflate(R.layout.signin_use_another_account_button, null);
    mGuestModeView = (TextView) findViewById(R.id.signin_guest_mode);
    boolean guestModeEnabled = getResources().getBoolean(R.bool.guest_mode_enabled);
    // Guest entry is only made visible here; otherwise it keeps whatever visibility the layout
    // gives it.
    if (guestModeEnabled) {
      mGuestModeView.setVisibility(View.VISIBLE);
    }
    mPrivacyPolicyTextView = (TextView) findViewById(R.id.signin_privacy_policy);
    mAccountsList = (TableLayout) findViewById(R.id.signin_accounts_list);
    mEmailSupportTextView = (TextView) findViewById(R.id.signin_email_support);
    mNoAccessAlertTextView = (TextView) findViewById(R.id.signin_no_access_text);
    mNoAccessContainer = findViewById(R.id.signin_no_access_container);
    
    mPrivacyPolicyTextView.setPaintFlags(mPrivacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    mEmailSupportTextView.setPaintFlags(mEmailSupportTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    
    mUseAnotherAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mContext, SigninEnterEmailActivity.class);
        startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
      }
    });
    
    mPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(mContext,PrivacyPolicyActivity.class));
      }
    });
    
    mEmailSupportTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendSupportEmail();
      }
    });
    
    mGuestModeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        authenticateGuest();
      }
    });

    // Accounts already fetched, for example before a configuration change, are reused; otherwise
    // the helper is asked, with this activity as the listener.
    if (mAccounts != null && mAccounts.size() > 0) {
      onAccountsRetrieved(mAccounts);
    } else {
      SigninAccountHelper.getUserAccounts(this, this);
    }
    
    mNoAccessContainer.setBackgroundDrawable(mAlertTransitionDrawable);
    if (mCurrentlyHasNoAccess) {
      showNoAccessAlert();
    }
  }
  
  @Override
  public void onAccountsRetrieved(List<SigninAccount> accounts) {
    mAccounts = accounts;
    fillAccountListView();
  }
  
  private void fillAccountListView() {
    if (mAccounts != null && mAccounts.size() > 0) {
      TableLayout.LayoutParams params = new TableLayout.LayoutParams();
      int sideMargin = getResources().getDimensionPixelSize(R.dimen.v3_center_margin);
      int bottomMargin = getResources().getDimensionPixelSize(R.dimen.v3_list_bottom_margin);
      // One params object is shared by all account rows: side margins and a bottom gap, with no
      // top margin.
      params.setMargins(sideMargin, 0, sideMargin, bottomMargin);
      for (SigninAccount account : mAccounts) {
        mAccountsList.addView(getAccountView(account),params);
      }
    }
    // Added even when there are no accounts, so in this method the button is always the last row
    // of the table.
    TableLayout.LayoutParams useAnotherAccountParams = new TableLayout.LayoutParams();
    int sideMargin = getResources().getDimensionPixelSize(R.dimen.v3_center_button_margin);
    useAnotherAccountParams.setMargins(sideMargin, 0, sideMargin , 0);
    mAccountsList.addView(mUseAnotherAccount, useAnotherAccountParams);
  }
  
  private View getAccountView(final SigninAccount account) {
    View accountView = getLayoutInflater().inflate(R.layout.signin_account_item, null);
    ImageView picture  = (ImageView) accountView.findViewById(R.id.signin_account_picture);
    TextView name      = (TextView)  accountView.findViewById(R.id.signin_account_name);
    TextView email     = (TextView)  accountView.findViewById(R.id.signin_account_email);
    
    // With first name A and last name B the label is "A B". With only a last name it is "B". With
    // only a first name it is "A " with a trailing space. The picture and email line are only
    // filled in this branch.
    if (account.getFirstName() != null || account.getLastName() != null) {
      String firstName = ""; 
      String lastName = "";
      if (account.getFirstName() != null) {
        firstName = account.getFirstName() + " ";
      }
      if (account.getLastName() != null) {
        lastName = account.getLastName();
      }
      
      if (account.getEmail() != null) {
        email.setText(account.getEmail());
      }
      
      if (account.getProfilePictureUri() != null) {
        picture.setImageURI(account.getProfilePictureUri());
      }
      
      name.setText(firstName + lastName);
    } else {
      // With no name at all, the email becomes the main label and the email line is hidden. If the
      // email is also null, both views keep their layout text.
      if (account.getEmail() != null) {
        name.setText(account.getEmail());
        email.setVisibility(View.GONE);
      }
    }

    
    accountView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String emailAddress = account.getEmail();
        // Only the email is sent. The base class reuses a stored user with the same email, and
        // otherwise calls the server with a null password.
        authenticate(emailAddress, null);
      }
    });
    
    return accountView;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request or result code is ignored and this screen stays open.
    if (resultCode == RESULT_OK) {
      if (requestCode == ENTER_EMAIL_ADDRESS_ACTIVITY) {
        //If the user was sucussessfully signed in , we should close this activity
        setResult(RESULT_OK);
        finish();
        return;
      }
    }
  }
  
  @Override
  protected void onAuthenticationSuccess(GlobalUser globalUser) {
    //User has already been saved as the GlobalUser
    saveGlobalUser(globalUser);
    setResult(RESULT_OK);
    finish();
  }

  @Override
  protected void onAuthenticationError(String emailAddress, ResponseException e) {
    // The two checks run independently, and an error code matching neither leaves the screen
    // unchanged. Code 1404 keeps the email and closes with RESULT_OK, the same result a success
    // gives.
    if (e.getErrorCode() == 1404) {
      StateManager.keepUserEmailAddress(this, emailAddress);
      setResult(RESULT_OK);
      finish();
    }
    if (e.getErrorCode() == 1405) {
      //User has no access
      showNoAccessAlert();
    }
  }

  private void showNoAccessAlert() {
    // Setting the flag first lets setupUI replay the alert after a rebuild. The text fades in
    // while the container background moves to the alert color over the configured duration.
    mCurrentlyHasNoAccess = true;
    mNoAccessAlertTextView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    mAlertTransitionDrawable.startTransition(getResources().getInteger(R.integer.v3_animation_duration));
    mNoAccessAlertTextView.setVisibility(View.VISIBLE);
  }


  
}
