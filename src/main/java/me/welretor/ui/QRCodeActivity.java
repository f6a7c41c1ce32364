/*
 * Runs a full-screen, portrait QR scanner. onResume opens a camera, sets up a ZBar ImageScanner
 * and adds a preview surface wired to the preview and autofocus callbacks, and onPause releases
 * the camera. Each preview frame is scanned as a greyscale image. On a hit the preview stops and
 * each decoded symbol is routed: "tt:" links open item or profile screens, and "http:" links open
 * a view intent. Anything else shows a dialog that offers another scan or leaves. mPreviewing
 * gates the repeating autofocus loop and is cleared whenever the preview stops.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.helpshift.Log;

import java.util.Locale;

import me.welretor.R;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.CrashReportUtils;
import me.welretor.views.QRScannerSurfaceView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

@SuppressLint("Registered")
public class QRCodeActivity extends Activity {

	static {
		// Loads the native iconv library at class initialisation, before any scanner is created in
		// onResume.
		System.loadLibrary("iconv");
	}

	private Camera mCamera;
	private QRScannerSurfaceView mScannerPreview;
	private Handler mAutoFocusHandler;

	private boolean mPreviewing = true;

	private ImageScanner mScanner;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.qr_scanner);		

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


	}

	@Override
	protected void onResume() {
		super.onResume();

		// Create our Handler and Camera Objects
		this.mAutoFocusHandler = new Handler();
		// A camera and handler are created on every resume because onPause releases the camera.
		this.mCamera = getCameraInstance();


		// With no camera, neither the scanner nor the preview is set up, and the dialog's OK
		// closes the activity.
		if(mCamera==null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.your_device_does_not_seem_to_have_a_camera_so_you_won_t_be_able_to_scan_qr_codes_)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});

			builder.create().show();
		} else {
			// Instance barcode scanner
			this.mScanner = new ImageScanner();
			// Symbol type 0 applies the setting to all symbol types. In ZBar, a density of 3 scans
			// every third column and row.
			this.mScanner.setConfig(0, Config.X_DENSITY, 3);
			this.mScanner.setConfig(0, Config.Y_DENSITY, 3);

			// Create our Preview view and set it as the content of our activity.
			mPreviewing = true;
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			// Removes the previous surface so that repeated resumes do not stack preview views.
			if (mScannerPreview != null) {
				preview.removeView(mScannerPreview);
			}
			mScannerPreview = new QRScannerSurfaceView(this, mCamera, mPreviewCb,
					mAutoFocusCb);
			preview.addView(mScannerPreview);
		}		
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	/** A safe way to get an instance of the Camera object. */
	@SuppressLint("NewApi")
	public static Camera getCameraInstance(){
		// If the no-argument open yields null, it retries by camera id on API 9 and above. Any
		// exception is reported and null is returned.
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
			if (c == null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) { 
				c = Camera.open(CameraInfo.CAMERA_FACING_BACK);
			}

		}
		catch (Exception e){
			CrashReportUtils.reportException(e);
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Stops the autofocus loop and frame delivery before release, so no callback touches
			// the released camera.
			mPreviewing = false;
			mAutoFocusHandler.removeCallbacks(mDoAutoFocus);
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	Camera.PreviewCallback mPreviewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Size size = parameters.getPreviewSize();

			// Y800 is 8-bit grey. The preview frame's first width*height bytes are its luminance
			// plane.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = mScanner.scanImage(barcode);

			// A nonzero result means at least one symbol was decoded. The preview stops first, so
			// later frames do not report the same code again.
			if (result != 0) {
				mPreviewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = mScanner.getResults();
				for (Symbol sym : syms) {
					Log.d("DD", "sym " + sym.getData());
					Log.d("DD", "type" + sym.getType());
					handleScanCodeResult(sym.getData(), sym.getType());
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback mAutoFocusCb = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Autofocus finishing posts a new autofocus one second later, giving a loop that runs
			// while mPreviewing is true.
			mAutoFocusHandler.postDelayed(mDoAutoFocus, 1000);
		}
	};

	private Runnable mDoAutoFocus = new Runnable() {
		public void run() {
			if (mPreviewing)
				mCamera.autoFocus(mAutoFocusCb);
		}
	};


	protected void handleScanCodeResult(String result, int symType) {
		Intent intent = null;
		Log.d("DD", result);
		try{	
			if(result.startsWith("tt:")) {
				String[] tokens = result.split("/");
				String linkType = tokens[2];
				int itemId = Integer.parseInt(tokens[3]);

				if(linkType.equalsIgnoreCase("item")) {
					intent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, this);				
				} else if(linkType.equalsIgnoreCase("profile")) {
					intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(itemId, this);
				} 

				if(intent != null) {
					startActivity(intent);
					finish();
				} else {
					showUnHandledQRDialog();
				}
			} else if(result.toLowerCase(Locale.US).startsWith("http:")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(result));
				startActivity(intent);
				finish();					
			} else {
				showUnHandledQRDialog();
			}
		} catch(Exception ex) {
			Log.e("QecodeActivity", ex.getMessage(), ex);
			showUnHandledQRDialog();
		} 
	}


	private void showUnHandledQRDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.unknown_qr_code);
		alert.setMessage(getString(R.string.we_re_not_sure_how_to_handle_this_qr_code_try_again_));

		// "Yes" restarts the preview, frame delivery and autofocus loop, and "No" closes the
		// scanner.
		alert.setPositiveButton(R.string.qrcode_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mPreviewing = true;
				mCamera.setPreviewCallback(mPreviewCb);
				mCamera.startPreview();
				mCamera.autoFocus(mAutoFocusCb);
			}
		});

		alert.setNegativeButton(R.string.qrcode_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});

		alert.show();		
	}

}
