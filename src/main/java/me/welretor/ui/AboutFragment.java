/*
 * Shows the about screen. Its learn-how button asks the user to confirm in a dialog, and only the
 * positive button sends a declare-interest request to the server through an ApiCaller. When the
 * caller's callback runs, the fragment opens the about confirmation screen and finishes its host
 * activity, so going back skips the about screen.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;

public class AboutFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set in onCreate, before any view exists.
		setFlockActionBarTitle(R.string.about);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.about, container, false);
		Button learnHowButton = (Button)root.findViewById(R.id.about_learn_how_button);
		learnHowButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancel is given a null listener, which only dismisses the dialog, so no request
				// is sent.
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.get_more_info_about_welretor_apps_)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callDeclareInterestApi();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
		return root;
	}
	
	private void callDeclareInterestApi() {
		// The host activity, the about title and a sending-information message are passed to the
		// caller.
		ApiCaller<Boolean> apiCaller = new ApiCaller<Boolean>(getActivity(), getActivity().getString(R.string.about), getActivity().getString(R.string.sending_your_information_), null) {
			@Override
			protected Boolean callApi(Object... params) throws ResponseException {
				return ServerApi.declareInterest();
			}			
			@Override
			protected void onCallback(Boolean result, Object... params) {
				// The confirmation screen is started first and the host activity is finished right
				// after, which removes the about screen from the back stack.
				Intent intent = AboutConfirmationFragmentActivity.createIntent(AboutFragment.this.getActivity());
				AboutFragment.this.startActivity(intent);
				AboutFragment.this.getActivity().finish();
			}			
		};
		apiCaller.doCall();
	}
	
}
