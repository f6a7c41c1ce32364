package me.welretor.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview of the QR scanner. While the surface exists, every preview frame goes
 * to the preview callback and autofocus runs with the autofocus callback (which the scanner uses
 * to focus again after a delay). The camera itself is opened and released by the activity.
 */
public class QRScannerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "QRScannerSurfaceView";
	/**
	 * The scanner screen is locked to portrait, while camera sensors deliver landscape frames.
	 */
	private static final int PORTRAIT_DISPLAY_ORIENTATION = 90;

	private final Camera mCamera;
	private final Camera.PreviewCallback mPreviewCallback;
	private final Camera.AutoFocusCallback mAutoFocusCallback;
	private final SurfaceHolder mHolder;

	@SuppressWarnings("deprecation")
	public QRScannerSurfaceView(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCallback;
		mAutoFocusCallback = autoFocusCallback;

		mHolder = getHolder();
		mHolder.addCallback(this);
		// Needed before Android 3.0 for a camera preview surface; ignored after.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "Error setting camera preview", e);
		} catch (RuntimeException e) {
			// The camera was already released by the activity.
			Log.w(TAG, "Camera not available for preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mHolder.getSurface() == null) {
			return;
		}

		try {
			// The preview must be stopped before it can be set up again.
			mCamera.stopPreview();
		} catch (Exception e) {
			// the preview was not running
		}

		try {
			mCamera.setDisplayOrientation(PORTRAIT_DISPLAY_ORIENTATION);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(mAutoFocusCallback);
		} catch (Exception e) {
			Log.w(TAG, "Error starting camera preview", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity stops and releases the camera in onPause.
	}
}
