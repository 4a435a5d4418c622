/*
 * Drives the start screen: a grid of saved documents, a scan preview area and the camera, scan and
 * stop buttons. onResume and every finished scan return the screen to the document grid and main
 * buttons. A scan runs as a ScanOperation whose progress frames switch the screen to the preview
 * image, while the stop button cancels it. A document tap opens VSDocumentActivity with its grid
 * position, and the camera button opens VSCameraActivity.
 */
package com.zalnozo.vsmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MainActivity extends Activity {
	
	/**
	 * Holds the running scan so stopButtonPressed can cancel it; cleared there after cancelling.
	 */
	private ScanOperation scanOperation;
	/**
	 * Read by showMainActivityButtonMode to show or hide the camera button.
	 */
	private boolean hasCamera = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		VSLog.v("Hello from main activity generic");
		
		// Opening and releasing the camera at once is only a probe that sets hasCamera, which
		// decides whether the camera button is shown; a camera in use or refused gives none.
		Camera c = VSCameraActivity.getCameraInstance();
		if (c != null) {
			hasCamera = true;
			c.release();
		}
		
		VSLog.v("Has Camera = " + hasCamera);
		
		// translate buttons
		Button button = (Button)this.findViewById(R.id.cameraButton);
		// Each button label is passed through sthr.translate once at creation.
		button.setText(sthr.translate(button.getText()));
		
		button = (Button)this.findViewById(R.id.scanButton);
		button.setText(sthr.translate(button.getText()));
		
		button = (Button)this.findViewById(R.id.stopButton);
		button.setText(sthr.translate(button.getText()));
		
	}
	
	/**
	 * Runs on first display and on every return from another screen, so the grid is rebuilt from
	 * the current document list each time.
	 */
	protected void onResume() {
		super.onResume();
		showMainActivityMode(MainActivityMode.GridView);
		showMainActivityButtonMode(MainActivityButtonMode.MainButtons);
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
		
		getMenuInflater().inflate(R.menu.activity_start, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	
		// Every menu title goes through sthr.translate each time the menu is prepared.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			menuItem.setTitle(sthr.translate(menuItem.getTitle()));
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    // The options item opens the settings; any other item adds the image at the current
	    // document path to the media store and opens it in a JPEG viewer, and any failure there is
	    // only logged.
	    if (id == R.id.menu_options) {
	    	Intent intent = new Intent(this, SettingsActivity.class);
	    	startActivity(intent);
	    } else {
	    	try {
	    		String url = MediaStore.Images.Media.insertImage(getContentResolver(), VSDocumentManager.getInstance().documentPath(), "VueScan.jpg", null);
	    		Intent intent = new Intent();
	    		intent.setAction(Intent.ACTION_VIEW);
	    		intent.setDataAndType(Uri.parse(url), "image/jpeg");
	    		startActivity(intent);
	    	} catch (Exception e) {
	    		VSLog.v("Failed to save the photo: " + e);
	    	}
	    }
	    
	    return true;
	}
	
	public void resetMenus() {
		ActivityCompat.invalidateOptionsMenu(this);
	}
	
	public void scanButtonPressed(View view) {
		
		// Overrides the scan operation's callbacks, which run on the main thread, to update this
		// screen.
		scanOperation = new ScanOperation() {
			protected void onPreExecute() {
			}

			public void onProgressUpdate(Bitmap... resultArray) {
				ImageView myImage = (ImageView) findViewById(R.id.previewImageView);

				// The first element of each progress update is the preview frame; showing it also
				// switches from the progress bar to the image view.
				myImage.setImageBitmap(resultArray[0]);
				showMainActivityMode(MainActivityMode.ImageView);
			}

			public void onPostExecute(Bitmap result) {
			    // VSErrorNone shows the result; three known errors show a translated toast, and
			    // any other value shows nothing before the reset below.
			    if (error == VSError.VSErrorNone) {
			    	ImageView imageView = (ImageView)findViewById(R.id.previewImageView);
			    	imageView.setScaleType(ScaleType.CENTER_INSIDE);
			    	imageView.setImageBitmap(result);
				} else if (error == VSError.VSErrorNoScanners) {
					Toast.makeText(MainActivity.this, sthr.translate(getResources().getString(R.string.noScannersFound)), Toast.LENGTH_SHORT).show();
				} else if (error == VSError.VSErrorNoWiFi) {
					Toast.makeText(MainActivity.this, sthr.translate(getResources().getString(R.string.WiFiUnavailable)), Toast.LENGTH_SHORT).show();
				} else if (error == VSError.VSErrorUnknownError) {
					Toast.makeText(MainActivity.this, sthr.translate(getResources().getString(R.string.error)), Toast.LENGTH_SHORT).show();
				}
			    
			    // Whatever the outcome, menus are rebuilt and the screen goes back to the grid and
			    // main buttons.
			    resetMenus();
			    showMainActivityMode(MainActivityMode.GridView);
				showMainActivityButtonMode(MainActivityButtonMode.MainButtons);
			}

			// A stopped scan ends in the same finish handler.
			public void onCancelled(Bitmap result) {
				onPostExecute(result);
			}
		};
		
		// The activity is passed as the scan's context; the progress bar and stop button show
		// until the first frame or the end.
		scanOperation.execute(new Context[]{this});
		showMainActivityMode(MainActivityMode.ProgressBar);
		showMainActivityButtonMode(MainActivityButtonMode.StopButton);
	}
	
	public void cameraButtonPressed(View view) {
		Intent intent = new Intent(this, VSCameraActivity.class);
	    startActivity(intent);
	}
	
	/**
	 * Stops the scan started by scanButtonPressed. The stop button stays until the stopped scan has
	 * wound down, so a second press finds no scan.
	 */
	public void stopButtonPressed(View view) {
		if (scanOperation != null) {
			scanOperation.cancel(true);
		}
		scanOperation = null;
	}
	
	public void showMainActivityMode(MainActivityMode mode) {
		
		GridView gridView = (GridView)this.findViewById(R.id.gridView1);
		ImageView imageView = (ImageView)this.findViewById(R.id.previewImageView);
		ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.previewProgressBar);
		
		// Hiding all three views first leaves only the one chosen below visible.
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);

		if (mode == MainActivityMode.GridView) {
			// initialize the adapter
			final GridAdapter adapter = new GridAdapter(this);
			// A fresh adapter reloads the documents on each call; with none, the method calls
			// itself for the logo view instead.
			if (adapter.getCount() > 0) {
				
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				 
				gridView.setGravity(Gravity.CENTER);
				gridView.setNumColumns(adapter.numberOfColumns);
				gridView.setVerticalSpacing(adapter.horizontalSpacing);
				gridView.setHorizontalSpacing(adapter.horizontalSpacing);
				
				gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				        // The position is passed as the document index, matching the order of
				        // VSDocumentManager's full document list since nothing is excluded here.
				        showDocumentActivity(position);
				    }
				});
				
			} else {
				showMainActivityMode(MainActivityMode.LogoView);
			}
		} else if (mode == MainActivityMode.ImageView) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
		} else if (mode == MainActivityMode.ProgressBar) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (mode == MainActivityMode.LogoView) {
			// Logo view reuses the preview image view with the background drawable, centered and
			// unscaled.
			imageView.setVisibility(View.VISIBLE);
			imageView.setScaleType(ScaleType.CENTER);
			imageView.setImageResource(R.drawable.background);
		}
		
	}
	
	public void showMainActivityButtonMode(MainActivityButtonMode buttonMode) {
		
		Button cameraButton = (Button)this.findViewById(R.id.cameraButton);
		Button scanButton = (Button)this.findViewById(R.id.scanButton);
		Button stopButton = (Button)this.findViewById(R.id.stopButton);
		
		// Main buttons show scan, show the camera only when the probe in onCreate found one, and
		// hide stop; stop mode shows only the stop button.
		if (buttonMode == MainActivityButtonMode.MainButtons) {
			
			if (hasCamera) {
				cameraButton.setVisibility(View.VISIBLE);
			} else {
				cameraButton.setVisibility(View.GONE);
			}
			
			scanButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			
		} else if (buttonMode == MainActivityButtonMode.StopButton) {

			cameraButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void showDocumentActivity(int index) {
		Intent intent = new Intent(this, VSDocumentActivity.class);
	    intent.putExtra(VSDocumentActivity.documentIndexKey, index);
	    startActivity(intent);
	}

}
