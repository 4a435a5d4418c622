/*
 * Shows a live camera preview on a SurfaceView and forwards preview frames and taps to a
 * VSCameraActivity. The constructor registers the view as its own surface callback. When the
 * surface changes, it stops the preview and sets focus, white balance and the widest preview and
 * picture sizes. It then rotates the display 90 degrees, attaches the surface and restarts the
 * preview, sending frames to the activity and asking it to autofocus. A finger-down also asks the
 * activity to autofocus, and destroying the surface releases the camera.
 */
package com.zalnozo.vsmobile;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

public class VSCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * Receives preview frames through setPreviewCallback, plus autofocus requests on touch and
	 * after each preview restart.
	 */
	private VSCameraActivity mPreviewCallback;

	/**
	 * Leaves the camera, holder and callback null and registers no surface callback, so no preview
	 * is ever set up through this constructor.
	 */
	public VSCameraPreview(Context context) {
		super(context);
		}

	public VSCameraPreview(Context context, Camera camera,VSCameraActivity previewCallback) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCallback;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push-buffer surfaces are required for camera preview on older Android releases; newer
		// releases set this type on their own.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean processed = false;
		// Only a finger-down triggers autofocus and is reported as handled; other actions return
		// false.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			mPreviewCallback.triggerAutofocus();
			processed = true;
		}
		
		return processed;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mCamera != null){
			mCamera.release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
		if(mCamera == null){
			return;
		}
		
		if( mHolder.getSurface() == null){
		  return;
		}
	 
		try {
			// Stopping comes first because the parameters and preview display are changed below;
			// stopping when no preview is running may throw, and that is ignored.
			mCamera.stopPreview();
		} catch (Exception e){
			
		}
	 
	   
		try {
			Camera.Parameters cameraParameters = mCamera.getParameters();
			cameraParameters.setPreviewFormat(ImageFormat.NV21);
			
			//Set the autofocus mode
			if(cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			else if(cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			
			//Set the white balance
			if(cameraParameters.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)){
				cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
			
			//Set the preview size as large as possible
			int maxWidth  = 0;
			int maxHeight = 0;
			List <Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
			for(int i = 0; i < previewSizes.size(); i++){
				Camera.Size size = previewSizes.get(i);
				// Only a strictly wider size replaces the current pick, so among equal widths the
				// first listed wins: 1280x720, 1920x1080, 1920x1088 yields 1920x1080.
				if(size.width > maxWidth){
					maxWidth = size.width;
					maxHeight = size.height;
				}
			}
			cameraParameters.setPreviewSize(maxWidth, maxHeight);
			
			VSLog.v("Set preview size to "  + maxWidth + "," + maxHeight);
			
			//Set the picture size as large as possible
			List <Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
			// The widest supported picture size, whatever the preview size.
			maxWidth = 0;
			for(int i = 0; i < sizes.size(); i++){
				Camera.Size size = sizes.get(i);
				if(size.width > maxWidth){
					maxWidth = size.width;
					maxHeight = size.height;
				}
			}
			cameraParameters.setPictureSize(maxWidth, maxHeight);
			
			VSLog.v("Set picture size to "  + maxWidth + "," + maxHeight);
			
			// Parameters must be applied before the preview starts; if the camera rejects them
			// this throws, the rest is skipped and the preview stays stopped.
			mCamera.setParameters(cameraParameters);
				
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			
			

			mCamera.startPreview();

			
			// Frames are routed to the activity only after startPreview, and autofocus is
			// requested once the preview is running.
			mCamera.setPreviewCallback(mPreviewCallback);
			mPreviewCallback.triggerAutofocus();

			
		} catch (Exception e){
			// Every failure in setup or startup ends here and is only logged; no preview runs
			// until the next surface change.
			VSLog.v("Exception while starting preview: " + e);
			}
	}
}
