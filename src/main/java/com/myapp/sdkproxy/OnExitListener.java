/*
 * The player's answer to an exit prompt: confirm or cancel.
 */
package com.myapp.sdkproxy;

public interface OnExitListener {

	void onExitConfirm();

	void onExitCancel();
}
