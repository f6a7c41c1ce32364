/*
 * Static helpers for Android screens. They convert dp to pixels, tint drawables, and check API
 * levels. They fix a photo's EXIF orientation and rewrite the file to external storage. They also
 * build navigation title lists and fragment maps, resolve theme colors from StateManager strings
 * with resource fallbacks, make pressed/enabled state drawables, lock and unlock screen
 * orientation, hide the soft keyboard and read the action bar height. No state is shared between
 * calls; the image and color helpers report failures to CrashReportUtils and return a fallback
 * instead of throwing.
 */
package me.welretor.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.util.CrashReportUtils;

import org.apache.commons.lang.StringUtils;

public class UIUtils {
    /**
     * Key under which getFragmentMap stores the uri string in a fragment's arguments.
     */
    private static final String ARGS = "ARGS";

    public static int convertDPtoPX(int dp, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Multiplies by display density and truncates toward zero: 10 dp at density 1.5 gives 15
        // px, and 3 dp at density 1.33 gives 3 px, not 4.
        int pixels = (int) (dp * scale);
        return pixels;
    }

    public static Drawable colorImageDrawables(Drawable mDrawable, Context mContext) {
        // mutate() gives this drawable its own state, so the filter does not tint other drawables
        // from the same resource. A multiply of 0xff000000 zeroes every RGB channel and the add
        // color then fills them, so visible pixels take the fill_button_light color and keep their
        // alpha. The same instance passed in is returned.
        mDrawable.mutate().setColorFilter(new LightingColorFilter(0xff000000, mContext.getResources().getColor(R.color.fill_button_light)));
        return mDrawable;
    }

    public static Drawable colorImageDrawables(int drawableRes, Context mContext) {
        Drawable mDrawable = mContext.getResources().getDrawable(drawableRes);
        // Same tint as the Drawable overload, applied to a drawable freshly loaded from the
        // resource id.
        mDrawable.mutate().setColorFilter(new LightingColorFilter(0xff000000, mContext.getResources().getColor(R.color.fill_button_light)));
        return mDrawable;
    }

    public static Drawable colorImageDrawables(int drawableRes, Context mContext, int color) {
        Drawable mDrawable = mContext.getResources().getDrawable(drawableRes);
        // Takes a resolved ARGB color, not a color resource id, as the fill.
        mDrawable.mutate().setColorFilter(new LightingColorFilter(0xff000000, color));
        return mDrawable;
    }

    public static Drawable colorImageDrawablesAndMutate(int drawableRes, Context mContext, int color) {
        Drawable d = colorImageDrawables(drawableRes, mContext, color);
        // colorImageDrawables has already mutated the drawable, and calling mutate on a mutated
        // drawable has no further effect.
        d.mutate();
        return d;
    }

    public static boolean isHoneycombOrGreater() {
        // API 11 and up.
        return android.os.Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isICSOrLess() {
        // Includes API 15, while isLessThenICS excludes it, so the two differ only on API 15.
        return android.os.Build.VERSION.SDK_INT <= 15;
    }

    public static boolean isLessThenICS() {
        return android.os.Build.VERSION.SDK_INT < 15;
    }

    public static boolean isApi17orAbove() {
        // API 17 and up.
        return android.os.Build.VERSION.SDK_INT >= 17;
    }

    /**
     * Returns the bitmap rotated according to the EXIF orientation of the given image file.
     * Only 90 and 180 degree rotations are applied; otherwise the source bitmap is returned.
     * The source bitmap also comes back unrotated when the EXIF data cannot be read (no such
     * file, e.g. a contact photo's content path).
     */
    public static Bitmap correctImageOrientation(String imageName, Bitmap sourceBitmap) {
        int orientationEXIF;
        Bitmap b = sourceBitmap;
        try {

            Matrix matrix = new Matrix();
            // The ExifInterface constructor throws IOException when the file cannot be read; the
            // catch below then returns the source bitmap as b.
            ExifInterface exif = new ExifInterface(imageName);
            orientationEXIF = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientationEXIF) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Matrix matrix1 = new Matrix();
                    matrix1.postRotate(90);
                    // The rotated bitmap is new and swaps dimensions, so a 400x300 source comes
                    // back 300x400; the source is not recycled here, so the caller keeps both.
                    b = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix1, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    b = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    b = sourceBitmap;
            }

        } catch (IOException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Copies the image to external storage as a PNG and rewrites it with the orientation from its EXIF data applied.
     */
    public static void copyAndRotateImage(Uri currentImageUri, String imageOutName) {
        // The copy goes to the external storage root as imageOutName plus ".png", and an existing
        // file of that name is overwritten. The Uri's path is used directly as a file path.
        File dst = new File(Environment.getExternalStorageDirectory(), imageOutName + ".png");
        File srcFile = new File(currentImageUri.getPath());
        try {
            copy(srcFile, dst);

            // The copy is decoded rather than the source, so the EXIF data read next comes from
            // the same file that is rewritten.
            FileInputStream input = new FileInputStream(dst.getPath());
            Bitmap finalTemp = BitmapFactory.decodeStream(input);
            // The input stream is closed before dst is reopened for writing.
            input.close();

            Bitmap correctedTemp = correctImageOrientation(dst.getPath(), finalTemp);

            // write it in again because correctImageOrientation only return the corrected bitmap
            FileOutputStream output = new FileOutputStream(dst);
            // The rewritten file always holds PNG data whatever the source format was; PNG is
            // lossless, so the quality of 100 has no effect. If an IOException occurs first, dst
            // may keep the unrotated original bytes.
            correctedTemp.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (IOException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
        }

    }

    /**
     * Byte copy through a 1 KB buffer until read reports end of stream. The nested finally blocks
     * close the output before the input, and they close the input even when opening dst fails.
     */
    static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * This returns the title list
     *
     * @param context
     * @param resId
     * @return returns the titles
     */
    public static ArrayList<HashMap<String, Object>> getTitleList(Context context, int resId) {
        String[] mNavigationTextArray = context.getResources().getStringArray(resId);
        ArrayList<HashMap<String, Object>> mTitleList = new ArrayList<HashMap<String, Object>>();

        // One single-entry map per string, keyed "TITLE", in array order; an empty array gives an
        // empty list.
        for (int i = 0; i < mNavigationTextArray.length; i++) {
            HashMap<String, Object> list = new HashMap<String, Object>();
            list.put("TITLE", mNavigationTextArray[i]);
            mTitleList.add(list);
        }

        return mTitleList;
    }

    public static HashMap<String, Fragment> getFragmentMap(Fragment fragmentClass, String uri,
                                                           String title) {
        // A null uri leaves the fragment's arguments untouched. Otherwise any earlier arguments
        // bundle is replaced by one holding only the uri.
        if (uri != null) {
            Bundle args = new Bundle();
            args.putString(UIUtils.ARGS, uri);
            fragmentClass.setArguments(args);

        }

        HashMap<String, Fragment> map = new HashMap<String, Fragment>();
        // The map always has exactly one entry, the passed fragment under its title.
        map.put(title, fragmentClass);

        return map;

    }

    public static int getCustomColor(String string, int defaultColorId, Context ctx) {
        int color = android.R.color.transparent;
        try {
            // Null, empty or whitespace-only strings use the default resource. Otherwise
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" yields
            // 0xFFFF0000.
            if (!StringUtils.isBlank(string)) {
                color = Color.parseColor(string);
            } else {
                color = ctx.getResources().getColor(defaultColorId);
            }
        } catch (Exception e) {
            CrashReportUtils.reportException(e);
            Log.e("DD", "getcustomcolor error");
            color = ctx.getResources().getColor(defaultColorId);
        }

        return color;
    }

    public static int getLinkTextColor(Context ctx) {
        int color = android.R.color.transparent;
        try {
            String colorString = StateManager.getLinkTextColor(ctx);

            color = getCustomColor(colorString, R.color.dark_blue_text_color, ctx);
        } catch (Exception ex) {
            CrashReportUtils.reportException(ex);
            color = ctx.getResources().getColor(R.color.dark_blue_text_color);
        }
        return color;
    }

    public static int getPrimaryColor(Context ctx) {
        int color = android.R.color.transparent;
        try {
            String colorString = StateManager.getPrimaryColor(ctx);
            color = getCustomColor(colorString, R.color.action_bar_background, ctx);
        } catch (Exception ex) {
            CrashReportUtils.reportException(ex);
            color = ctx.getResources().getColor(R.color.action_bar_background);
        }
        return color;
    }

    public static int getMediumOpacityPrimaryColor(Context ctx) {
        int color = android.R.color.transparent;
        try {
            // Inserting 66 after "#" adds an alpha byte, so "#3366CC" becomes "#663366CC", about
            // 40% opacity (102 of 255). A stored color that already has alpha ends up with ten hex
            // digits, parseColor rejects it, and the drawer background is used instead. A null
            // primary color throws here and reaches the same fallback through the outer catch.
            String colorString = StateManager.getPrimaryColor(ctx).replace("#","#66");

            color = getCustomColor(colorString, R.color.v3_navigation_drawer_background_color, ctx);
        } catch (Exception ex) {
            CrashReportUtils.reportException(ex);
            color = ctx.getResources().getColor(R.color.v3_navigation_drawer_background_color);
        }
        return color;
    }

    public static int getLowOpacityPrimaryColor(Context ctx) {
        int color = android.R.color.transparent;
        try {
            // Same alpha-prefix trick with 0x22, about 13% opacity (34 of 255): "#3366CC" becomes
            // "#223366CC".
            String colorString = StateManager.getPrimaryColor(ctx).replace("#","#22");

            color = getCustomColor(colorString, R.color.v3_navigation_drawer_background_color, ctx);
        } catch (Exception ex) {
            CrashReportUtils.reportException(ex);
            color = ctx.getResources().getColor(R.color.v3_navigation_drawer_background_color);
        }
        return color;
    }

    public static StateListDrawable getStateListDrawable(int onClickColor, int onDefaultColor) {
        StateListDrawable sl = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so pressed has to be added
        // before enabled, or an enabled pressed view would always show the default color. A
        // disabled view matches neither entry.
        sl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(onClickColor));
        sl.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(onDefaultColor));
        return sl;
    }
    public static StateListDrawable getNavDrawerStateListDrawable(Context context) {
        StateListDrawable sl = new StateListDrawable();
        // Pressed shows the primary color at medium opacity; otherwise it shows the plain drawer
        // background.
        sl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getMediumOpacityPrimaryColor(context)));
        sl.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(context.getResources().getColor(R.color.v3_navigation_drawer_background_color)));
        return sl;
    }

    public static StateListDrawable getNavDrawerSelectedStateListDrawable(Context context) {
        StateListDrawable sl = new StateListDrawable();
        sl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getMediumOpacityPrimaryColor(context)));
        // Selected rows rest at the low-opacity primary color and darken to medium opacity while
        // pressed.
        sl.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(getLowOpacityPrimaryColor(context)));
        return sl;
    }

    public static StateListDrawable getStateListGradientDrawable(int onClickColor, Drawable onDefaultDrawable) {
        StateListDrawable sl = new StateListDrawable();
        sl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(onClickColor));
        // Same ordering as getStateListDrawable, but the resting state takes any drawable, such as
        // a gradient.
        sl.addState(new int[]{android.R.attr.state_enabled}, onDefaultDrawable);
        return sl;
    }

    public static int getDeviceCurrentOrientation(Activity activity) {
        int currentOrientation = 0, rotation;
        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Depending on the rotation type either set to
        // ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
        // taking into account whether the device's natural orientation is portrait or landscape

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // && binds tighter than ||, so this is true when the device's natural orientation is
        // portrait: a tall screen at 0 or 180, or a wide screen at 90 or 270. Example: a 1080x1920
        // phone turned to rotation 90 reports 1920x1080, takes this branch, and gives LANDSCAPE. A
        // screen with equal width and height goes to the else branch.
        if (((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) && (height > width) ||
                ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (width > height)) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    currentOrientation = getSupportReversePortraitOrientation();
                    break;
                case Surface.ROTATION_270:
                    currentOrientation = getSupportReverseLandscapeOrientation();
                    break;
                default:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Natural-landscape devices: rotation 0 is landscape and 90 is portrait, the reverse
            // of the branch above.
            switch (rotation) {
                case Surface.ROTATION_0:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    currentOrientation = getSupportReverseLandscapeOrientation();
                    break;
                case Surface.ROTATION_270:
                    currentOrientation = getSupportReversePortraitOrientation();
                    break;
                default:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return currentOrientation;
    }

    public static void disableOrientationChanges(Activity activity) {
        // Locks the activity to the orientation it currently shows; enableOrientationChanges
        // undoes this.
        activity.setRequestedOrientation(UIUtils.getDeviceCurrentOrientation(activity));
    }

    public static void enableOrientationChanges(Activity activity) {
        // UNSPECIFIED hands the orientation choice back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // Does nothing when no view has focus or the focused view has no window token, such as
            // before it is attached.
            if (activity.getWindow() != null && activity.getWindow().getCurrentFocus() != null && activity.getWindow().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    @SuppressLint("InlinedApi")
    private static int getSupportReverseLandscapeOrientation() {
        // Reverse orientations exist only from Gingerbread (API 9); below that, the plain
        // landscape value is used. InlinedApi is suppressed because the constant is inlined at
        // compile time.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @SuppressLint("InlinedApi")
    private static int getSupportReversePortraitOrientation() {
        // Same API 9 check as the landscape variant, with plain portrait as the fallback.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme dimension to whole pixels for this display; for example, a 48dp
            // value at density 2 gives 96.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        if (actionBarHeight == 0) {
            // When the platform attribute is missing or resolves to 0, the app's own actionBarSize
            // attribute is tried next. If neither resolves, the method returns 0.
            if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        }
        return actionBarHeight;
    }

}
