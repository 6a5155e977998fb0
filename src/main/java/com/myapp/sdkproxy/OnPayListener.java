/*
 * Result of a payment: success, failure with a code and message, or cancel.
 */
package com.myapp.sdkproxy;

public interface OnPayListener {

	void onPaySuccess();

	void onPayFailure(int errorCode, String errorMessage);

	void onPayCanceled();
}
