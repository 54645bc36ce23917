/*
 * Runs a password change on a background thread and hands the outcome to a callback on the main
 * thread. doInBackground turns each failure, including a missing API client or any thrown
 * exception, into an Error response rather than letting it escape. onPostExecute then converts the
 * HTTP status into a service status.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.ChangePasswordResponse;
import com.valtabex.sdk.airline.helpers.LH;

public class ChangePasswordAsyncTask extends AsyncTask<String, Void, ChangePasswordResponse>
{
	BridaViaChangePasswordCallback callback;
	BridaViaAccountApiClient apiClient;

	public ChangePasswordAsyncTask(BridaViaAccountApiClient apiClient, BridaViaChangePasswordCallback callback) {
		super();
		this.callback = callback;
		this.apiClient = apiClient;
	}

	@Override
	protected ChangePasswordResponse doInBackground(String... creds) {

		if (apiClient == null) {
			return new ChangePasswordResponse(HttpStatusCode.Error, "API Client not available");
		}

		try {
			// The caller must pass two strings to execute; with fewer, the index throws and the
			// catch below returns an Error response.
			return apiClient.changePassword(creds[0], creds[1]);
		} catch (Exception ex) {
			LH.d("ResetPasswordResponse exception " + ex.getLocalizedMessage());
			return new ChangePasswordResponse(HttpStatusCode.Error, ex.getMessage());
		}
	}

	@Override
	protected void onPostExecute(ChangePasswordResponse changePasswordResponse) {

		if (callback == null) return;

		if (changePasswordResponse == null) {
			callback.changePasswordResult(BridaViaServiceStatus.Failed, "No response received");
		} else {
			callback.changePasswordResult(StatusCodeConverter.convertHttpStatusToServiceStatus(changePasswordResponse.statusCode), changePasswordResponse.errorMessage());
		}
	}
}
