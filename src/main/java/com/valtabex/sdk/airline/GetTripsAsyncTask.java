/*
 * Fetches trips off the main thread. onPostExecute reports the converted status, the trips and the
 * error message to the callback. A missing client becomes an Error response, and a null result
 * becomes Failed.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.GetTripsResponse;

/**
 * Fetches the trips named by the single array given to execute; a null array asks for all trips.
 */
class GetTripsAsyncTask extends AsyncTask<String[], Void, GetTripsResponse> {
    private BridaViaGetTripsCallback callback;
    private BridaViaAccountApiClient apiClient;

    public GetTripsAsyncTask(BridaViaGetTripsCallback callback, BridaViaAccountApiClient apiClient) {
        this.callback = callback;
        this.apiClient = apiClient;
    }

    @Override
    protected GetTripsResponse doInBackground(String[]... tripIds) {
        if (apiClient == null) return new GetTripsResponse(HttpStatusCode.Error, null, "API Client not available");
        // Only index 0 is read, so execute must get at least one argument, even if that argument
        // is a null array.
        return apiClient.getTrips(tripIds[0]);
    }

    @Override
    protected void onPostExecute(GetTripsResponse result) {
        if (callback == null) return;
        if (result == null) {
            callback.getTripsResult(BridaViaServiceStatus.Failed, null, "No response received");
            return;
        }
        callback.getTripsResult(StatusCodeConverter.convertHttpStatusToServiceStatus(result.statusCode),
                result.getTrips(), result.getErrorMessage());
    }
}
