package com.zalnozo.vsmobile;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Takes a picture in one of two ways: through a single preview frame when mUseFrameMethod is true,
 * or through takePicture. Either way, autofocus must run first.
 */
public class VSCameraActivity extends Activity implements Camera.PreviewCallback, Camera.PictureCallback, Camera.AutoFocusCallback { 
    private VSCameraPreview mPreview;
    private Camera mCamera; 
    private VSCameraOverlayView mOverlay;
    
    private boolean mAutoFocus;
    private boolean mTakePicture;
    private boolean mTakePictureFromFrame;
    private boolean mUseFrameMethod;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vscamera);
        
        this.setTitle(sthr.translate("Camera"));
        
        Button button = (Button)findViewById(R.id.scanButton);
        button.setText(sthr.translate("Scan"));
    } 
    
    @Override 
    protected void onResume() { 
        super.onResume();
        
        // Reset on every resume so that a capture requested before a pause does not fire later.
        mUseFrameMethod = false; // True = take picture using frame method, False = Use camera takePicture
        mTakePicture = false;
        
        mTakePictureFromFrame = false;
        mAutoFocus = false;
        
        // Create an instance of Camera 
        mCamera = getCameraInstance();
         
        // Create our Preview view and set it as the content of our activity. 
        mPreview = new VSCameraPreview(this, mCamera, this); 
         
        FrameLayout preview = (FrameLayout)findViewById(R.id.camera_preview); 
        preview.removeAllViews();
        preview.addView(mPreview); 
        
        // Layer a transparent view on top of the camera preview to display the crop position
        mOverlay = new VSCameraOverlayView(this);
        FrameLayout overlay = (FrameLayout)findViewById(R.id.camera_overlay);
        overlay.removeAllViews();
        overlay.addView(mOverlay);
    } 
    
    @Override
    public void onPause() {
       super.onPause();
       if ( mPreview != null ) {
           mPreview = null;
       }
      
       if ( mOverlay != null ) {
           mOverlay = null;
       }

       if ( mCamera != null ) { 
           mCamera.stopPreview();
           // Released so that it can be opened again on resume, here or by another app.
           mCamera.release();
           mCamera = null; 
       } 
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        VSEventTracker.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VSEventTracker.onEndSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_vscamera, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for ( int i = 0; i < menu.size(); i++ ) {
            MenuItem item = menu.getItem(i);
            item.setTitle(sthr.translate(item.getTitle()));
        }
        
        return true;
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if ( id == R.id.menu_options ) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra(SettingsActivity.kUseCameraSettings, true);
            startActivity(intent);
        }

        return true;
    }     
    
    @Override
    public void onPreviewFrame(byte[] buffer, Camera camera) 
    { 
       if ( mCamera != null ) { 
          sthr sth = sthr.getInstance();
          
          Camera.Parameters parameters = mCamera.getParameters();
          Camera.Size size = parameters.getPreviewSize();
          
          int [] sharpness = new int[1];
          int [] crop = new int[8];

          int image_wid = size.width;
          int image_hit = size.height;

          // The native call gives one sharpness value and four crop corners, stored as eight
          // numbers in x,y pairs.
          sth.sthrntoc(buffer, size.width, size.height, image_wid, image_hit, sharpness, crop);

          VSLog.v("Sharpness = " + sharpness[0]);
          
          // Overlay the camera overlay with the crop position
          int [] cropPosition = new int[8];
          
          // The frames from the camera are full size and the sthr call above uses that full size. As we need to give the overlay the actual position within its view, we have to scale the values.
          int viewWidth = mOverlay.getWidth();
          int viewHeight = mOverlay.getHeight();
          
          // Each corner is scaled from frame size to view size, with the axes swapped. For
          // example, on a 640x480 frame, corner (320,120) in a 1000x2000 view gives tx 250 and ty
          // 1000, so the stored x is 750.
          for ( int i = 0; i < 4; i++ ) {
              int cx = crop[i*2+0];
              int cy = crop[i*2+1];
              
              float xratio = ((float)cx) / ((float)image_wid);
              float yratio = ((float)cy) / ((float)image_hit);
              
              // The crop values from sthr are rotated relative to the view, so x and y are swapped here.
              int tx = (int) (viewWidth * yratio);
              int ty = (int) (viewHeight * xratio);
              
              // Invert tx
              cropPosition[i*2+0] = viewWidth - tx;
              cropPosition[i*2+1] = ty;
          }
          
          mOverlay.setCropPosition(cropPosition);
          
          // If the image was unsharp, keep trying to autofocus
          if ( sharpness[0] < 25000 ) {
              triggerAutofocus();
          }

          if ( mTakePictureFromFrame == true ) {
              VSLog.v("TAKE PICTURE USING FRAME METHOD");
             
              // The reference is cleared before the import starts, so later preview callbacks skip
              // everything because of the null check above.
              if ( mCamera != null ) { 
                  mCamera.stopPreview(); 
                  mCamera.release();
                  mCamera = null; 
              } 
             
              FrameImportOperation fop = new FrameImportOperation() {
                 @Override
                 public void onPostExecute(Object result) {
                    VSEventTracker.logEvent("Camera", null);
                    finish();
                 }
              };
                 
              fop.buffer = buffer;
              fop.width = image_wid;
              fop.height = image_hit;
             
              fop.execute();
          }          
       } 
    } 

    // Callback for the autofocus
    @Override
    public void onAutoFocus (boolean success, Camera camera) {
        VSLog.v("Autofocus!!!");
        
        // The frame method only sets a flag here; the next preview frame then captures the image.
        if ( mUseFrameMethod == true && mTakePicture == true ) {
            mTakePictureFromFrame = true;
        }
        else if ( mTakePicture == true ) {
            VSLog.v("About to take picture");
            try {
                // The preview callback is removed first, so frames arriving after takePicture no
                // longer run the processing above.
                mCamera.setPreviewCallback(null);
                mCamera.takePicture(null, null, this);
            }
            catch (Exception e) {
                VSLog.v("Exception while taking picture");
            }
        }
    
        // Cleared on every focus result, successful or not, so the next unsharp frame can ask for
        // a new focus.
        mAutoFocus = false;
    }
    
    // Callback for the regular camera method
    @Override 
    public void onPictureTaken(byte[] buffer, Camera camera) { 
       VSLog.v("onPictureTaken");
       
       if ( mCamera != null ) { 
           mCamera.stopPreview(); 
           mCamera.release();
           mCamera = null; 
       } 
       
       findViewById(R.id.camera_preview).setVisibility(View.GONE);
       findViewById(R.id.camera_overlay).setVisibility(View.GONE);
       findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
       
       CameraImportOperation cop = new CameraImportOperation() {
           @Override
           public void onPostExecute(Object result) {
               VSEventTracker.logEvent("Camera", null);
               finish();
           }
       };
       
       cop.buffer = buffer;
       cop.execute();
    } 
  
    /**
     * Only one autoFocus request is allowed at a time; both preview frames and the scan button
     * call this method.
     */
    public void triggerAutofocus() {
        if ( mAutoFocus == false && mCamera != null ) {
            mAutoFocus = true;
            mCamera.autoFocus(this);
        }
    }
    
    public void scanButtonPressed(View v) {
        VSLog.v("scanButtonPressed");
        
        // Without a camera (in use, or already released for the picture) nothing is set, and the
        // autofocus below does nothing.
        if ( mUseFrameMethod == false && mCamera != null ) {
            // If supported, turn flash mode to auto
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if ( flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) ) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            
            // Wait a moment to let the flash state go into effect
            try { Thread.sleep(100); } catch ( Exception e) { }
        }
        
        mTakePicture = true;
        
        triggerAutofocus();
    }
    
    public static Camera getCameraInstance(){ 
       Camera c = null; 
    
       try { 
           c = Camera.open(); // attempt to get a Camera instance 
       } 
       catch (Exception e) { 
           // Camera is not available (in use or does not exist)
       } 
    
       return c; // returns null if camera is unavailable 
    } 
}
