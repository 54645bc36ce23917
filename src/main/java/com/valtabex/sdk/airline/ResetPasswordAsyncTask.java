package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.ResetPasswordResponse;
import com.valtabex.sdk.airline.helpers.LH;

/**
 * Requests a password reset for the account named in strings[0] and reports a service status plus
 * the response's message.
 */
public class ResetPasswordAsyncTask extends AsyncTask<String, Void, ResetPasswordResponse> {

    BridaViaResetPasswordCallback callback;
    BridaViaAccountApiClient apiClient;

    public ResetPasswordAsyncTask(BridaViaAccountApiClient __client, BridaViaResetPasswordCallback cb) {
        this.callback = cb;
        this.apiClient = __client;
    }

    @Override
    protected com.valtabex.sdk.airline.backend.model.account.ResetPasswordResponse doInBackground(String... strings) {
        ResetPasswordResponse r;
        if (apiClient == null) {
            r = new ResetPasswordResponse(HttpStatusCode.Error, "API Client not available");
        } else {
            // Any exception, including a missing argument, becomes an Error response carrying the
            // exception message.
            try {
                r = apiClient.resetPassword(strings[0]);
            } catch (Exception e) {
                LH.d("ResetPasswordResponse exception " + e.getLocalizedMessage());
                r = new ResetPasswordResponse(HttpStatusCode.Error, e.getMessage());
            }
        }
        return r;
    }

    @Override
    protected void onPostExecute(ResetPasswordResponse resetPasswordResponse) {

        if (callback == null)
            return;

        // Reached only if resetPassword itself returned null, since doInBackground never returns
        // null on its own.
        if (resetPasswordResponse == null)
            callback.resetPasswordResult(BridaViaServiceStatus.Failed, "No response received");
        else {
            // An Error status converts to Failed.
            BridaViaServiceStatus st = StatusCodeConverter.convertHttpStatusToServiceStatus(resetPasswordResponse.statusCode);
            callback.resetPasswordResult(st, resetPasswordResponse.errorMessage());
        }

    }
}
