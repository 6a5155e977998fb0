/*
 * Outcome of an excode request: JSON content on success, a failure message, or cancel.
 */
package com.myapp.sdkproxy;

import org.json.JSONObject;

public interface OnExcodeListener {

	void onSuccess(JSONObject content);

	void onFailure(String message);

	void onCanceled();
}
