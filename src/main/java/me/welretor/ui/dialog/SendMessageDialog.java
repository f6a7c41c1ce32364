/*
 * Shows a meeting-request dialog for a Business passed in through the fragment arguments. Its
 * editable body is prefilled from a string resource filled with the event name twice, the business
 * name, and a signature built from the stored user. Send hands the body to an ApiCaller, whose
 * callApi posts it with ServerApi.sendMessage for the business's item id. Cancel only dismisses
 * the dialog.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Business;
import me.welretor.api.model.User;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang.StringUtils;

public class SendMessageDialog extends DialogFragment{

	public static final String FRAGMENT_TAG = "send_message_dialog";
	
	private static final String BUSINESS_KEY = "business";
	
	private Business mBusiness;
	private Activity mActivity;
	private EditText mBodyView;
		
	public static SendMessageDialog createInstance(Business business) { 
		SendMessageDialog result = new SendMessageDialog();
		
		Bundle extras = new Bundle(); 
		extras.putSerializable(BUSINESS_KEY, business); 
		result.setArguments(extras);
		
		return result;
	} 
	
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity = getActivity();
		Bundle extras = getArguments();
		mBusiness = (Business) extras.getSerializable(BUSINESS_KEY);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		builder.setTitle(R.string.request_meeting)
		.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() { 			
			@Override
			public void onClick(DialogInterface dialog, int id) {				
				sendMessage();
			} 
		})  
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {			
			@Override 
			public void onClick(DialogInterface dialog, int id) {
				// don't do anything
			} 
		});
		
		View dialogLayout = LayoutInflater.from(mActivity).inflate(R.layout.send_message_dialog,  null);
		builder.setView(dialogLayout);
		
		// The event name is passed twice and fills the first two of the four format arguments of
		// send_message_body. The business name and the signature follow, in that order.
		String eventTag = EventConfigManager.getInstance(mActivity).getEventConfig().getName();
		String signature = getSignature();
				
		String body = getString(R.string.send_message_body, eventTag, eventTag, mBusiness.getName(), signature);
		mBodyView = (EditText) dialogLayout.findViewById(R.id.send_message_body); 
		mBodyView.setText(body);
		// Places the cursor at the end of the prefilled text so that the user starts typing after
		// it.
		mBodyView.setSelection(body.length());
		
		return builder.create();
	} 
	
	/**
	 * Returns two newlines, then the full name, then an optional title/company line, then the
	 * email, each on its own line. For example, title CTO with a blank company gives two newlines,
	 * the name, "\nCTO", then the email.
	 */
	private String getSignature() {

		String result = "";
		
		User user = StateManager.getUser(mActivity);

		String name = user.getFirstName() + " " + user.getLastName();
		String title = user.getTitle();
		String company = user.getCompany();
		String email = StateManager.getUserEmailAddress(mActivity);
		
		result += "\n\n" + name;
				
		// When both title and company are present, the title_at_company format is used. When only
		// one is present, it appears alone. When neither is present, no line is added.
		if (!(StringUtils.isBlank(title) || StringUtils.isBlank(company))) {
			result += "\n" + getString(R.string.title_at_company, title, company);
		} else if (!StringUtils.isBlank(title)) {
			result += "\n" + title;
		} else if (!StringUtils.isBlank(company)) {
			result += "\n" + company;
		}
		
		result += "\n" + email;
		
		return result;
	}

	private void sendMessage() {
		
		// callApi reads the body text when the call runs, not when the dialog was built, so any
		// edits made before pressing Send are included.
		ApiCaller<String> caller = new ApiCaller<String>(getActivity(), getActivity().getString(R.string.message), R.string.sending_message_, R.string.message_sent) 
		{
			@Override
			protected String callApi(Object... params) throws ResponseException {
				String body = mBodyView.getText().toString();
				// The item id is converted to its string form by concatenation with an empty
				// string.
				String result = ServerApi.sendMessage(mBusiness.getItemId() + "", body);
				return result;
			}
		};
		
		caller.doCall();
	}
}
