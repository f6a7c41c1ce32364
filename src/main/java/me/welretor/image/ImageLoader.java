/*
 * Static overloads fill in defaults and converge on one method that loads an image URL into an
 * ImageView. An error resource id of 0 means no error drawable, and a dimension resource id of 0
 * means no explicit size. The final method shows the error drawable for an empty URL and hands the
 * load to the given ImageWorker when UIUtils reports a pre-ICS device. Otherwise it builds a
 * Picasso request with a transparent placeholder, an optional error drawable, a size and a scale
 * option.
 */
package me.welretor.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang.StringUtils;

public class ImageLoader {

	private static final int PLACE_HOLDER_DRAWABLE_RES = R.drawable.transparent_color;
	
	public enum PicassoScaleOptions{
		FIT,
		CENTER_INSIDE,
		CENTER_CROP
	}

	public static void loadImage(Context context,
			ImageView imageView,
			ImageWorker imageWorker,
			String url,
			int resDimen,
			PicassoScaleOptions scaleOptions,
			int errorRes){
		Drawable errorDrawable = null;
		if(errorRes != 0){
			errorDrawable = context.getResources().getDrawable(errorRes);
		}
		loadImage(context, imageView, imageWorker, url, resDimen, scaleOptions, errorDrawable);
	}
	
	public static void loadImage(Context context,
			ImageView imageView,
			ImageWorker imageWorker,
			String url,
			PicassoScaleOptions scaleOptions,
			int errorRes){
		loadImage(context, imageView, imageWorker, url, 0, scaleOptions, errorRes);
	}
	
	public static void loadImage(Context context, 
								 ImageView imageView,
								 ImageWorker imageWorker,
								 String url,
								 PicassoScaleOptions scaleOptions){

		loadImage(context, imageView, imageWorker, url, 0, scaleOptions, 0);
	}
	
	public static void loadImage(Context context, 
			ImageView imageView,
			ImageWorker imageWorker,
			String url,
			PicassoScaleOptions scaleOptions,
			Drawable errorDrawable){

		loadImage(context, imageView, imageWorker, url, 0, scaleOptions, errorDrawable);
	}
	
	public static void loadImage(Context context, 
			ImageView imageView,
			ImageWorker imageWorker,
			String url,
			int resDimen,
			PicassoScaleOptions scaleOptions){

		loadImage(context, imageView, imageWorker, url, resDimen, scaleOptions, 0);
	}
	
	public static void loadImage(Context context, 
								 ImageView imageView,
								 ImageWorker imageWorker,
								 String url,
								 int resDimen,
								 PicassoScaleOptions scaleOptions,
								 Drawable errorIcon){
		
		// A dimension resource becomes one pixel size used for both height and width; for example,
		// a resource resolving to 48 px leads to resize(48, 48) unless the option is FIT.
		int resPixel = 0;
		if(resDimen != 0){
			resPixel = context.getResources().getDimensionPixelSize(resDimen);
		}
		
		loadImage(context, imageView, imageWorker, url, resPixel, resPixel, scaleOptions, errorIcon);
	}
	
	public static void loadImage(Context context, 
								 ImageView imageView,
								 ImageWorker imageWorker,
								 String url,
								 int resHeightPixel,
								 int resWidthPixel,
								 PicassoScaleOptions scaleOptions,
								 Drawable errorIcon){

		// With an empty URL and no error drawable, the view keeps whatever it showed before.
		if(StringUtils.isEmpty(url)){
			if(errorIcon != null){
				imageView.setImageDrawable(errorIcon);
			}
		}else if(UIUtils.isLessThenICS()){
			// This path ignores the size, the scale option and the error drawable.
			imageWorker.loadImage(url, imageView);
		}else{
			RequestCreator rb = Picasso
					.with(context)
					.load(url)
					.placeholder(PLACE_HOLDER_DRAWABLE_RES);
			
			if(errorIcon != null){
				rb = rb.error(errorIcon);
			}
			
			// Resizes only when both sizes are nonzero and the option is not FIT, which Picasso
			// rejects together with resize. Without a size, crop and inside need one, so they
			// scale to the view's own size.
			if(scaleOptions != PicassoScaleOptions.FIT && resHeightPixel != 0 && resWidthPixel != 0){
				rb = rb.resize(resWidthPixel, resHeightPixel);
			} else if(scaleOptions != PicassoScaleOptions.FIT){
				rb = rb.fit();
			}
	
			// FIT gets fit() here, while the other options add their scaling to the resize or fit
			// chosen above; for example, CENTER_CROP at 48 px yields resize(48, 48).centerCrop().
			switch(scaleOptions){
			case FIT:
				rb = rb.fit();
				break;
			case CENTER_CROP:
				rb = rb.centerCrop();
				break;
			case CENTER_INSIDE:
				rb = rb.centerInside();
				break;
			default:
				rb = rb.centerInside();
				break;
			}
			rb.into(imageView);
		}
	}
}
