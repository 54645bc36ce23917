/*
 * Sends a password reset request off the UI thread and hands the outcome to a
 * BridaViaResetPasswordCallback on the UI thread. doInBackground turns a missing API client or any
 * exception into an Error response that carries a message. onPostExecute converts the HTTP status
 * into a service status and passes the response's error message along with it.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.ResetPasswordResponse;
import com.valtabex.sdk.airline.helpers.LH;

public class ResetPasswordAsyncTask extends AsyncTask<String, Void, ResetPasswordResponse> {

    BridaViaResetPasswordCallback callback;
    BridaViaAccountApiClient apiClient;

    public ResetPasswordAsyncTask(BridaViaAccountApiClient apiClient, BridaViaResetPasswordCallback callback) {
        this.callback = callback;
        this.apiClient = apiClient;
    }

    @Override
    protected ResetPasswordResponse doInBackground(String... strings) {
        ResetPasswordResponse response;
        if (apiClient == null) {
            response = new ResetPasswordResponse(HttpStatusCode.Error, "API Client not available");
        } else {
            try {
                // strings[0] is read inside the try, so an empty argument list is caught here and
                // becomes an Error response that carries the exception message.
                response = apiClient.resetPassword(strings[0]);
            } catch (Exception e) {
                LH.d("ResetPasswordResponse exception " + e.getLocalizedMessage());
                response = new ResetPasswordResponse(HttpStatusCode.Error, e.getMessage());
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResetPasswordResponse resetPasswordResponse) {

        if (callback == null)
            return;

        // Every path above builds a response, so null reaches this point only when resetPassword
        // itself returns null.
        if (resetPasswordResponse == null)
            callback.resetPasswordResult(BridaViaServiceStatus.Failed, "No response received");
        else {
            // Error responses built in doInBackground map to Failed in the converter.
            BridaViaServiceStatus status = StatusCodeConverter.convertHttpStatusToServiceStatus(resetPasswordResponse.statusCode);
            callback.resetPasswordResult(status, resetPasswordResponse.errorMessage());
        }

    }
}
