/*
 * Logs in off the main thread and turns the outcome into a service status. execute takes the
 * username, then the password. doInBackground calls the API client, and onPostExecute converts the
 * HTTP status for the callback. A missing client, or any exception during the call, becomes a
 * failed response with status Error.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.LoginResponse;
import com.valtabex.sdk.airline.helpers.LH;

/**
 * Logs in with the username and password given to execute, in that order, and reports the service
 * status to the callback.
 */
class LoginAsyncTask extends AsyncTask<String, Void, LoginResponse> {
    private BridaViaAccountApiClient apiClient;
    private BridaViaServiceLoginCallback callback;

    public LoginAsyncTask(BridaViaAccountApiClient apiClient, BridaViaServiceLoginCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    protected LoginResponse doInBackground(String... credentials) {
        if (apiClient == null) return new LoginResponse(false, HttpStatusCode.Error);
        try {
            // If execute gets fewer than two strings, ArrayIndexOutOfBoundsException is thrown
            // here, and the catch below turns it into the Error response.
            return apiClient.login(credentials[0], credentials[1]);
        } catch (Exception e) {
            LH.d("Login exception " + e.getLocalizedMessage());
            return new LoginResponse(false, HttpStatusCode.Error);
        }
    }

    @Override
    protected void onPostExecute(LoginResponse result) {
        if (callback == null) return;
        if (result == null) {
            // A null response is reported as Failed.
            callback.loginResult(BridaViaServiceStatus.Failed);
            return;
        }
        callback.loginResult(StatusCodeConverter.convertHttpStatusToServiceStatus(result.statusCode));
    }
}
