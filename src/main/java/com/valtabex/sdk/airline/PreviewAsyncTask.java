/*
 * Fetches a signed preview off the main thread and reports it to a callback. doInBackground calls
 * getPreviewSigned with the first parameter and turns a missing client or any exception into an
 * Error response. onPostExecute converts the status code and passes the image and message on.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.IATAPreviewResponse;
import com.valtabex.sdk.airline.helpers.LH;

class PreviewAsyncTask extends AsyncTask<String, Void, IATAPreviewResponse> {
    private BridaViaApiClient apiClient;
    private BridaViaServicePreviewCallback callback;

    // region Setup

    public PreviewAsyncTask(BridaViaApiClient apiClient, BridaViaServicePreviewCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    // endregion

    // region Background task

    @Override
    protected IATAPreviewResponse doInBackground(String... params) {
        // A missing client is reported as an ordinary Error response rather than thrown.
        if(this.apiClient == null) return new IATAPreviewResponse(HttpStatusCode.Error, null, "API Client not available");

        try {
            // Requires at least one parameter; with none, the index error is caught below and
            // becomes Error.
            return apiClient.getPreviewSigned(params[0]);
        } catch (Exception e) {
            LH.d("Preview Exception: " + e.getLocalizedMessage());
            return new IATAPreviewResponse(HttpStatusCode.Error, null, "Failed to get preview");
        }
    }

    // endregion

    @Override
    protected void onPostExecute(IATAPreviewResponse result) {
        // Without a callback the result is dropped; a null result is reported as Failed.
        if(this.callback == null) {
            return;
        }

        if (result == null) {
            callback.previewResult(BridaViaServiceStatus.Failed, null, null);
            return;
        }

        // The status code is converted to the service status and passed on with the image and the
        // message.
        callback.previewResult(StatusCodeConverter.convertHttpStatusToServiceStatus(result.statusCode), result.previewImage(), result.errorMessage());
    }
}
