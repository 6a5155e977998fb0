package com.myapp.sdkproxy;

/**
 * Where a banner ad is placed on the screen.
 */
public enum AdPosition {
	/**
	 * AdsTest checks that TOP gives gravity CENTER_HORIZONTAL | TOP.
	 */
	TOP,
	BOTTOM
}
