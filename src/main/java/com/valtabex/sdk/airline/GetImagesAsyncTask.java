/*
 * Fetches images off the main thread and returns the result on it. doInBackground passes the first
 * array given to execute to the account API client. onPostExecute converts the HTTP status to a
 * service status for the callback. A missing client becomes an Error response with a message, and
 * a null result becomes Failed.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.GetImagesResponse;
import com.valtabex.sdk.airline.backend.model.account.ImageRequestObject;

/**
 * Fetches the images described by the single array given to execute.
 */
class GetImagesAsyncTask extends AsyncTask<ImageRequestObject[], Void, GetImagesResponse> {
    private BridaViaGetImagesCallback callback;
    private BridaViaAccountApiClient apiClient;

    public GetImagesAsyncTask(BridaViaGetImagesCallback callback, BridaViaAccountApiClient apiClient) {
        this.callback = callback;
        this.apiClient = apiClient;
    }

    @Override
    protected GetImagesResponse doInBackground(ImageRequestObject[]... images) {
        if (apiClient == null) return new GetImagesResponse(HttpStatusCode.Error, "API Client not available");
        // Only the first array is read, so execute needs at least one argument.
        return apiClient.getImages(images[0]);
    }

    @Override
    protected void onPostExecute(GetImagesResponse result) {
        if (callback == null) return;
        if (result == null) {
            callback.getImagesResult(BridaViaServiceStatus.Failed, null, "No response received");
            return;
        }
        callback.getImagesResult(StatusCodeConverter.convertHttpStatusToServiceStatus(result.statusCode),
                result.getImages(), result.getErrorMessages());
    }
}
