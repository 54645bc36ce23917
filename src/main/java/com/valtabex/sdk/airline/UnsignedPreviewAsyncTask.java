/*
 * Fetches a preview image for the tag data passed as data[0] off the UI thread, then reports a
 * service status, the image and an error message through previewResult. A missing API client or
 * any exception is turned into an Error response with a fixed message and no image, which the
 * converter maps to Failed.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.IATAPreviewResponse;
import com.valtabex.sdk.airline.helpers.LH;

class UnsignedPreviewAsyncTask extends AsyncTask <IATATagData, Void, IATAPreviewResponse> {

    private BridaViaServicePreviewCallback callback;
    private BridaViaApiClient apiClient;

    public UnsignedPreviewAsyncTask(BridaViaApiClient apiClient, BridaViaServicePreviewCallback cb) {
        this.apiClient = apiClient;
        this.callback = cb;
    }

    @Override
    protected IATAPreviewResponse doInBackground(IATATagData... data) {
        IATAPreviewResponse response;

        if (apiClient == null) {
            // Error maps to Failed in convertHttpStatusToServiceStatus.
            response = new IATAPreviewResponse(HttpStatusCode.Error, null, "API Client not available");
        } else {
            try {
                // data[0] is read inside the try, so an empty argument list is caught and reported
                // as "Failed to get preview".
                response = apiClient.getPreviewUnsigned(data[0]);
            } catch (Exception e) {
                LH.d("Preview Exception: "+e.getLocalizedMessage());
                response = new IATAPreviewResponse(HttpStatusCode.Error, null, "Failed to get preview");
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(IATAPreviewResponse previewResponse) {
        if (callback == null)
            return;

        // Any non-null response, including the Error responses built above, is reported with its
        // status code converted to the service status.
        if (previewResponse == null)
            callback.previewResult(BridaViaServiceStatus.Failed, null, null);
        else
            callback.previewResult(StatusCodeConverter.convertHttpStatusToServiceStatus(previewResponse.statusCode), previewResponse.previewImage(), previewResponse.errorMessage());

    }
}
