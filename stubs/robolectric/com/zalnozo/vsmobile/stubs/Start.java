package com.zalnozo.vsmobile.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalnozo.vsmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start, played by Robolectric: the application named in the manifest is
 * created, then the manifest's launcher activity is launched, and what its main screen shows is
 * printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		StringBuilder screen = new StringBuilder();
		screen.append("application: ").append(application.getClass().getName()).append('\n');
		screen.append("activity: ").append(activity.getClass().getName()).append(", title \"").append(activity.getTitle()).append("\"\n");
		for (int id : new int[] {R.id.cameraButton, R.id.scanButton, R.id.stopButton}) {
			Button button = (Button) activity.findViewById(id);
			if (button.getVisibility() == View.VISIBLE)
				screen.append("button: ").append(button.getText()).append('\n');
		}
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		ImageView image = (ImageView) activity.findViewById(R.id.previewImageView);
		if (grid.getVisibility() == View.VISIBLE)
			screen.append("document grid: ").append(grid.getAdapter().getCount()).append(" documents\n");
		else if (image.getVisibility() == View.VISIBLE)
			screen.append("logo shown (no documents)\n");
		System.out.print(screen);
	}
}
