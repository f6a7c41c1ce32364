/*
 * Shows an error screen whose only button starts a support email through Utils.sendSupportEmail
 * with the hosting activity.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.welretor.R;
import me.welretor.image.Utils;

public class MicroAppErrorFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the framework adds the returned view to the container.
		View layout = inflater.inflate(R.layout.microapp_error_fragment, container, false);
		
		Button button = (Button) layout.findViewById(R.id.microapp_error_email_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.sendSupportEmail(getActivity());
			}
		});
		
		return layout;
	}
	
}
