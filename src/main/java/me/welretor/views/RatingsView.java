/*
 * Shows a rating as five star images plus a reviews text; the star at the rating's whole-number
 * position gets one of ten fill images chosen by the fractional part. Both setters store their
 * value and redraw at once, and the constructor reads initial values from XML attributes through
 * those setters. For a rating from 0 to 5, a redraw sets all five star images and the text, so the
 * setters may be called in any order.
 */
package me.welretor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;

/**
 * <p>A view that shows a rating with five stars and a reviews count text. It takes the attribute
 * <code>rating</code>, a float shown as filled and partially filled stars, and <code>comments</code>,
 * an integer representing the number of comments.</p>
 */
public class RatingsView extends LinearLayout {
    /**
     * The whole part is the number of full stars, and the fraction chooses the fill of the next
     * star.
     */
    private float rating;

    /**
     * The five star views, left to right, taken from the inflated layout.
     */
    private ImageView[] starImages;
    private TextView text;
    private int comments;
 
    public RatingsView(Context context) {
        this(context, null);
    }
    
    public RatingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.starImages = new ImageView[5];
        this.rating = 0f;
        this.comments = 0;
       
        LayoutInflater.from(getContext()).inflate(R.layout.ratings_view, this, true);
        this.starImages[0] = (ImageView) findViewById(R.id.ratings_view_star1Img);
        this.starImages[1] = (ImageView) findViewById(R.id.ratings_view_star2Img);
        this.starImages[2] = (ImageView) findViewById(R.id.ratings_view_star3Img);
        this.starImages[3] = (ImageView) findViewById(R.id.ratings_view_star4Img);
        this.starImages[4] = (ImageView) findViewById(R.id.ratings_view_star5Img);
        this.text = (TextView) findViewById(R.id.ratings_view_text);

        // Attribute index 0 is the rating and index 1 the comments count; each setter redraws, and
        // the final updateRatings also covers views built without attributes.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatingsView, 0, 0);
            // 0 is rating
            setRating(a.getFloat(0, 0f));
            // 1 is comments
            setComments(a.getInt(1, 0));
            // Recycling returns the TypedArray to the system once its values are read.
            a.recycle();
        }

        updateRatings();
    }
    
    protected void updateRatings(){ 
    	// A rating of exactly zero clears all five stars.
    	if (this.rating == 0) {
    		System.out.println("RatingsView.updateRatings() rating is 0");
    		//All stars are blank
    		for(ImageView img : this.starImages){
    			img.setImageResource(R.drawable.star00);
    		}
    	} else {
	    	// The cast truncates, so 3.3 gives 3 full stars.
	    	int index = (int) this.rating;
	    	System.out.println("RatingsView.updateRatings() index is "+index);
	    	//Make fully filled stars up to index
			for(int i = 0; i < index && i < this.starImages.length; i++){
				System.out.println("RatingsView.updateRatings() set image at "+i+" to 10");
				this.starImages[i].setImageResource(R.drawable.star10);
			}
			
			// A rating of 5 or more has no partial star, and all five stay full.
			if (index < this.starImages.length) {
				// The fraction picks an image in eighths; for example, 3.3 gives a part of about
				// 0.3, which is at most 0.375, so star 3 shows star03 and star 4 is empty.
				float part = this.rating - index;
				System.out.println("RatingsView.updateRatings() part is " + part);
				//Replace current star with correct partially filled version
				if (part == 0) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 00");
					this.starImages[index].setImageResource(R.drawable.star00);
				} else if (part <= 0.125) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 01");
					this.starImages[index].setImageResource(R.drawable.star01);
				} else if (part <= 0.25) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 02");
					this.starImages[index].setImageResource(R.drawable.star02);
				} else if (part <= 0.375) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 03");
					this.starImages[index].setImageResource(R.drawable.star03);
				} else if (part <= 0.5) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 04");
					this.starImages[index].setImageResource(R.drawable.star04);
				} else if (part <= 0.625) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 05");
					this.starImages[index].setImageResource(R.drawable.star05);
				} else if (part <= 0.75) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 06");
					this.starImages[index].setImageResource(R.drawable.star06);
				} else if (part <= 0.875) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 07");
					this.starImages[index].setImageResource(R.drawable.star07);
				} else if (part < 1.0) {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 08");
					this.starImages[index].setImageResource(R.drawable.star08);
				} else {
					System.out.println("RatingsView.updateRatings() set image at "+index+" to 09");
					this.starImages[index].setImageResource(R.drawable.star09);
				}
				//Fill rest with empty stars
				for (int i = index+1; i < this.starImages.length; i++) {
					System.out.println("RatingsView.updateRatings() set image at "+i+" to 00 (nothing)");
					this.starImages[i].setImageResource(R.drawable.star00);
				}
			}
    	}

        //Set the String
        this.text.setText(getContext().getString(R.string.ratings_view_reviews, this.comments));
    }
    
    /**
     * Any float is accepted and drawn at once.
     */
    public void setRating(float rating){
        this.rating = rating;
        updateRatings();
    }
    
    public float getRating(){
        return this.rating;
    }
    
    /**
     * The count is only shown in the text; it does not change the stars.
     */
    public void setComments(int comments){
        this.comments = comments;
        updateRatings();
    }
    
    public int getComments(){
    	return this.comments;
    }
}
