package me.welretor;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The camera preview as the device runs it, over Robolectric's camera and surface shadows: a
 * SurfaceView gets its surface once it is attached (surfaceCreated, then surfaceChanged), and the
 * camera the app opened last is kept, so that AppDriver.cameraFrame can hand it frames. Registered
 * with @Config(shadows) by the tests that scan.
 */
public class PreviewShadows {

	@Implements(Camera.class)
	public static class ShadowPreviewCamera extends ShadowCamera {

		static Camera opened;

		@Implementation
		protected static Camera open() {
			return open(0);
		}

		@Implementation
		protected static Camera open(int cameraId) {
			return opened = ShadowCamera.open(cameraId);
		}
	}

	@Implements(SurfaceView.class)
	public static class ShadowPreviewSurfaceView extends ShadowSurfaceView {

		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface();

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Implementation
		@Override
		protected void onAttachedToWindow() {
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(PixelFormat.OPAQUE, realView.getWidth(), realView.getHeight());
		}
	}
}
