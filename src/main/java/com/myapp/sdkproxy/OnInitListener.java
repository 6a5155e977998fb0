/*
 * Result of initialization: success, or failure with a code and a message.
 */
package com.myapp.sdkproxy;

public interface OnInitListener {

	void onInitSuccess();

	void onInitFailure(int code, String message);
}
