/*
 * Sends an account update built from four string arguments off the UI thread and reports a service
 * status and error message through updateAccountResult. A missing API client or any exception
 * becomes an Error response carrying a message, which the converter maps to Failed. A null
 * response from updateAccount is reported as Failed with its own message.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.UpdateAccountDetailsResponse;
import com.valtabex.sdk.airline.helpers.LH;

class UpdateAccountAsyncTask extends AsyncTask <String, Void, UpdateAccountDetailsResponse> {

    private BridaViaUpdateAccountCallback callback;
    private BridaViaAccountApiClient apiClient;

    public UpdateAccountAsyncTask(BridaViaAccountApiClient apiClient, BridaViaUpdateAccountCallback cb) {
        this.callback = cb;
        this.apiClient = apiClient;
    }

    @Override
    protected UpdateAccountDetailsResponse doInBackground(String... data) {
        UpdateAccountDetailsResponse response;

        if (apiClient == null) {
            response = new UpdateAccountDetailsResponse(HttpStatusCode.Error, "No API Client available");
        } else {
            try {
                // The four arguments are passed on by position, so their order in execute must
                // match updateAccount's parameters. Fewer than four throws
                // ArrayIndexOutOfBoundsException inside the try, which is caught and reported as
                // Error.
                response = apiClient.updateAccount(data[0], data[1], data[2], data[3]);
            } catch (Exception e) {
                LH.d("Exception in update account: "+e.getLocalizedMessage());
                response = new UpdateAccountDetailsResponse(HttpStatusCode.Error, e.getMessage() );
            }
        }


        return response;
    }

    @Override
    protected void onPostExecute(UpdateAccountDetailsResponse updateAccountDetailsResponse) {

        if (callback == null)
            return;

        if (updateAccountDetailsResponse == null)
            callback.updateAccountResult(BridaViaServiceStatus.Failed, "Not received any data");
        else {
            // Errors caught above arrive here as Error and are reported as Failed, with the
            // exception message passed through.
            BridaViaServiceStatus stat = StatusCodeConverter.convertHttpStatusToServiceStatus(updateAccountDetailsResponse.statusCode);
            callback.updateAccountResult(stat, updateAccountDetailsResponse.getErrorMessage());
        }
    }
}
