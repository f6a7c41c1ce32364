/*
 * Inflates a layout holding an image button and a progress bar into itself, and toggles between
 * them: showProgress hides the image and shows the spinner, showButton does the reverse.
 * Subclasses can supply another layout by overriding getLayoutResource, as long as it has the same
 * two view ids.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import me.welretor.R;

public class ButtonProgressBarView extends FrameLayout{
    
    private View mContainerView;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    
    public ButtonProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // getLayoutResource is called from the constructor, so a subclass override runs before
        // that subclass's own fields are initialized.
        final View view = inflater.inflate(getLayoutResource(), this, true);

        mImageView = (ImageView)view.findViewById(R.id.image_button_button_progess);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_button_progress);
        // inflate with attachToRoot true returns the root, so this holds the widget itself.
        mContainerView = view;
    }
    /**
     *  Set the image and onclick listener for the button.
     * @param buttonResId the button's drawable resource id.
     */
    public void createImageViewButton(int buttonResId, View.OnClickListener buttonListener){
        mImageView.setImageResource(buttonResId);
        // A null listener leaves any listener already set on the image in place.
        if (buttonListener!=null)
        mImageView.setOnClickListener(buttonListener);
    }
    /**
     *  Set the image and onclick listener for the button.
     * @param drawable the button's drawable.
     */
    public void createImageViewButton(Drawable drawable, View.OnClickListener buttonListener){
        mImageView.setImageDrawable(drawable);
        if (buttonListener!=null)
        mImageView.setOnClickListener(buttonListener);
    }
    /**
     * Sets the button's background to a solid color.
     *
     * @param colorResource the background color
     */
    public void setContainerBackground(int colorResource){
    	
		// ColorDrawable takes an ARGB color value, so callers pass a resolved color rather than an
		// R.color id. The background goes on the image view, not on the container.
		mImageView.setBackgroundDrawable(new ColorDrawable(colorResource));
             
    }
    public void setContainerBackground(Drawable drawable){
    	
		// Also sets the image view's background, so it is hidden along with the image while
		// progress shows.
		mImageView.setBackgroundDrawable(drawable);
             
    }
    protected int getLayoutResource(){
        return R.layout.button_progressbar;
    }

	public void showProgress() {
		mProgressBar.setVisibility(VISIBLE);
		// GONE rather than INVISIBLE, so the spinner takes the space the button used.
		mImageView.setVisibility(View.GONE);
		
	}

	public void showButton() {
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(VISIBLE);
		
	}
	
    
 
}
