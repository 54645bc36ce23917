/*
 * Fetches the account's registered tags off the main thread. onPostExecute then hands the
 * converted status, the tag list and the error message to the callback. When there is no callback,
 * nothing is reported.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.GetRegisteredBagTagsResponse;

/**
 * Fetches the tags registered to the account and reports them with the service status.
 */
class GetRegisteredBagTagsAsyncTask extends AsyncTask<Void, Void, GetRegisteredBagTagsResponse> {
    private BridaViaAccountApiClient apiClient;
    private BridaViaGetRegisteredTagsCallback callback;

    public GetRegisteredBagTagsAsyncTask(BridaViaAccountApiClient apiClient, BridaViaGetRegisteredTagsCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    protected GetRegisteredBagTagsResponse doInBackground(Void... params) {
        // A missing client yields an Error response with a message. That response then goes
        // through the same status conversion as a real one.
        if (apiClient == null) return new GetRegisteredBagTagsResponse(HttpStatusCode.Error, null, "API Client not available");
        return apiClient.getRegisteredBagTags();
    }

    @Override
    protected void onPostExecute(GetRegisteredBagTagsResponse result) {
        if (callback == null) return;
        if (result == null) {
            // A null response is reported as Failed with a fixed message and no tags.
            callback.getRegisteredBagTagsResult(BridaViaServiceStatus.Failed, null, "No response received");
            return;
        }
        callback.getRegisteredBagTagsResult(StatusCodeConverter.convertHttpStatusToServiceStatus(result.statusCode),
                result.getRegisteredBagTags(), result.getErrorMessage());
    }
}
