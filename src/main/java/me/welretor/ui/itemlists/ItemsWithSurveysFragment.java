/*
 * Turns a topic list into a rating survey. Only items the current user has not rated are loaded.
 * Tapping one opens a dialog that shows the item's description as its title, above a single-choice
 * list of ratings. Submit posts a review with the chosen rating, and on success the list is
 * refreshed without the rated item. The dialog, the review callback and filter work through shared
 * fields: removedBusiness, rate, isRatingSuccess and filteredBusinessList.
 */
package me.welretor.ui.itemlists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.Reviewer;
import me.welretor.api.model.Business;
import me.welretor.api.model.ItemRating;

public class ItemsWithSurveysFragment extends ItemsWithDescriptionFragment{
	
	/**
	 * The list last built by filterBusiness. It is reused as the data for the refresh after a
	 * successful rating.
	 */
	List<Business> filteredBusinessList;
	Business removedBusiness;
	boolean isRatingSuccess=false;
	int rate=2;
	@Override
	protected void startItemOnClickActivity(final Business business) {
		// Stored in a field so both the Submit handler and filter know which item this dialog is
		// about.
		removedBusiness=business;
		// the dialog opens with "3 - Good" ticked (index 2)
		rate=3;
		
      //   Custom Title for Dialog 
			 	final View mView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title_survey, null);         
			 	final TextView mTextView=(TextView)mView.findViewById(R.id.custom_title_text);
			 	String description =business.getDescription();
			 	// With a null description, the custom title text is left as the layout sets it.
			 	if(description!=null){
			 	Spanned htmlDescription=Html.fromHtml(description);
			 	mTextView.setText(htmlDescription);
			 	}
		new AlertDialog.Builder(getActivity())
	     .setCancelable(true)
	     .setCustomTitle(mView)
	     .setSingleChoiceItems(R.array.survey_dialog_items,2, 
	                    new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	        	 // The click index starts at zero while rate starts at one: the third entry has
	        	 // index 2 and sets rate to 3.
	        	 rate=whichButton+1;
	                       }
	     }
	     )
	     .setPositiveButton(R.string.submit_text, new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	// Reads the removedBusiness and rate fields at the moment of the
	                    	// click, so the rating last picked is the one sent.
	                    	performAddReview(removedBusiness,rate);
	                    }
	     })
	     .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    
	                    	}
	     })
	     .show();
		
	}
	
	@Override
	protected List<Business> filterBusiness(List<Business> list) {
		
		// A new list is built on each load, replacing the one kept for the next refresh.
		filteredBusinessList=new ArrayList<Business>();
		
		for (Business business : list) {
			// Only items with no rating from the current user are kept.
			if(business.hasCurrentUserRating()==false ){
				filteredBusinessList.add(business);
			}
		}
		return filteredBusinessList;
		 
	}
	
	protected void performAddReview(final Business business,final int rate ) {

	
		Reviewer reviewer = new Reviewer(getActivity()){

			@Override
			protected void onItemRating(ItemRating rating) {
				
				// The flag is set before the refresh so that filter, once it runs, drops the item
				// just rated.
				isRatingSuccess=true;
				updateList(filteredBusinessList, 1);
				
			}

			 
		 };
		 // Posts the chosen rate for this item under the current user's name. onItemRating above
		 // runs when the rating comes back.
		 reviewer.postReview(-1,business.getItemId(),StateManager.getUserName(getActivity()),rate,false,false,"",null);
		
	}
	@Override
    protected List<Business> filter(List<Business> list) {
		 if(isRatingSuccess){
		 boolean isFound=false;
		 int index=0;
		 for(Business business : list){
			 if(business.getItemId()==removedBusiness.getItemId()){
				 isFound=true;
				 break;
			 }
			 index++;
		 }
		 if(isFound){
			 list.remove(index);
		 }
		 return list;
		 }
		 else{
		return list;
		 }
		}
	

}
