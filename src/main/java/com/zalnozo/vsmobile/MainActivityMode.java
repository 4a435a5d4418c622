/*
 * Names the view state showMainActivityMode shows; LogoView reuses the image view.
 */
package com.zalnozo.vsmobile;

enum MainActivityMode {
	GridView,
	ProgressBar,
	ImageView,
	LogoView,
}
