package me.welretor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.api.impl.util.MalformendTTUrlException;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.Admin;
import me.welretor.image.Utils;
import me.welretor.ui.OnboardingFlowActivity;

import org.apache.commons.lang.StringUtils;

public class LinkHandlerActivity extends FragmentActivity {

    /**
     * Request code for the event picker, checked again in onActivityResult to recognise its reply.
     */
    private static final int LINKHANDLER_ACTIVITY = 0;

    /**
     * Computed once when the class loads, so the application instance must already exist by then.
     * For a bundle id "abc" this gives the scheme "dd-abc".
     */
    private static String bundleId = "dd-" + StateManager.getBundleId(WelreTorApplication.getInstance());
    /**
     * Matches the scheme, "://", and the shortest run of characters up to the first slash. That is
     * the scheme plus host prefix that gets replaced below.
     */
    private static final String REGEX = bundleId + "://.+?/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Get the intent
        Uri u = getIntent().getData();

        if (u != null) {

            // get the currently selected event
            Admin selectedEvent = EventConfigManager.getInstance(this).getEventConfig();

            if (!StringUtils.isBlank(selectedEvent.getId())) {

                // if it is not blank
                // use regex to compare the link's host part to the event id
                Pattern pattern = Pattern.compile(".+://(.+?)/.+");
                Matcher matcher = pattern.matcher(u.toString());
                if (matcher.matches()){
                    Log.d("Pattern", "Pattern matched");
                    String intentEventBundleId = matcher.group(1);

                    // Case is ignored, so a host of "e42" selects the event with id "E42".
                    if (selectedEvent.getId().equalsIgnoreCase(intentEventBundleId)){
                        // if they are equal then route
                        String url = u.toString().replaceFirst(REGEX, "tt://");
                        Intent intent;

                        try {
                            // A null Intent and a MalformendTTUrlException both end in the same
                            // error toast.
                            intent = RouteHelper.getIntentFromRoute(url, LinkHandlerActivity.this, null);
                            if (intent != null) {
                                startActivity(intent);
                                finish();
                            } else {
                                showGenericErrorMessageAndQuit();
                            }
                        } catch (MalformendTTUrlException e) {
                            // We got an invalid url
                            showGenericErrorMessageAndQuit();
                        }

                    } else {
                        // if not start the event switcher
                        startEventPickerActivity();
                    }
                } else {
                    // The regex did not match
                    showGenericErrorMessageAndQuit();
                }

            } else {
                // event not selected start the on boarding flow
                startOnBoardingActivity();

            }

        } else {
            // no data in the intent
            showGenericErrorMessageAndQuit();

        }

    }

    /**
     * This activity is not finished here, because it must stay alive to receive the picker's reply
     * in onActivityResult.
     */
    private void startEventPickerActivity(){
        Intent intent = new Intent(this, SignInEventPickerActivity.class);
        startActivityForResult(intent, LINKHANDLER_ACTIVITY);
    }

    /**
     * Finishes after launching, so the link handler does not stay on the back stack.
     */
    private void startOnBoardingActivity(){
        Intent intent = OnboardingFlowActivity.createIntent(this);
        startActivity(intent);
        finish();
    }

    private void showGenericErrorMessageAndQuit(){
        Toast.makeText(this, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only replies to the picker's request code are handled: OK moves on to onboarding, and
        // any other result code just closes this activity.
        if (resultCode == RESULT_OK && requestCode == LINKHANDLER_ACTIVITY) {

            // start the on boarding activity
            startOnBoardingActivity();

            // close all activities behind this
            Utils.sendSuicideBroadcast(this);

        } else if (requestCode == LINKHANDLER_ACTIVITY) {
            finish();
        }
    }
}
