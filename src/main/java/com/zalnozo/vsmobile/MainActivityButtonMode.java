/*
 * Selects which buttons showMainActivityButtonMode shows: main buttons or stop.
 */
package com.zalnozo.vsmobile;

enum MainActivityButtonMode {
	MainButtons,
	StopButton
}
