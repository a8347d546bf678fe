/*
 * Callback with no arguments, for reacting when an image is touched.
 */
package com.ui;

public interface OnImageTouchedListener {
	void onImageTouched();
}
