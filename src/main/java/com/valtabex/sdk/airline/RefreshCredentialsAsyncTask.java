/*
 * Refreshes account credentials off the main thread and reduces the outcome to three service
 * statuses for the callback. doInBackground calls refreshCredentials and turns a missing client or
 * any exception into a failed response with status Error. onPostExecute maps Ok to Success,
 * Unauthorized to Unauthorized, and every other status, Error included, to Failed.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;
import android.util.Log;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.RefreshCredentialsResponse;

class RefreshCredentialsAsyncTask extends AsyncTask<String, Void, RefreshCredentialsResponse> {
    private BridaViaAccountApiClient apiClient;
    private BridaViaServiceRefreshCredentialsCallback callback;

    // region Setup

    public RefreshCredentialsAsyncTask(BridaViaAccountApiClient apiClient, BridaViaServiceRefreshCredentialsCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    // endregion

    // region Background task

    @Override
    protected RefreshCredentialsResponse doInBackground(String... params) {
        // The String parameters passed to execute are not used by this task.
        if (this.apiClient == null) return new RefreshCredentialsResponse(false, HttpStatusCode.Error);

        try {
            return apiClient.refreshCredentials();
        } catch (Exception e) {
            // The exception is only logged; the caller sees the same Error result as for a missing
            // client.
            Log.d("BridaViaSdk", "RefreshCredentials Exception: " + e.getLocalizedMessage());
            return new RefreshCredentialsResponse(false, HttpStatusCode.Error);
        }
    }

    // endregion

    @Override
    protected void onPostExecute(RefreshCredentialsResponse result) {
        // No callback means nothing is reported, and a null result counts as Failed.
        if (this.callback == null) {
            return;
        }

        if (result == null) {
            callback.refreshCredentialsResult(BridaViaServiceStatus.Failed);
            return;
        }


        switch (result.statusCode) {
            case Ok:
                Log.d("BridaViaSDK.RefreshCredentials", "Token okay");
                callback.refreshCredentialsResult(BridaViaServiceStatus.Success);
                break;
            case Unauthorized:
                Log.d("BridaViaSDK.RefreshCredentials", "Token not authorized");
                callback.refreshCredentialsResult(BridaViaServiceStatus.Unauthorized);
                break;
            // Every status other than Ok and Unauthorized ends here, so the callback cannot tell
            // the failures apart.
            default:
                Log.d("BridaViaSDK.RefreshCredentials", "Token failed");
                callback.refreshCredentialsResult(BridaViaServiceStatus.Failed);
                break;
        }
    }
}
