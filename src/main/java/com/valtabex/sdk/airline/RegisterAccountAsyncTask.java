/*
 * Registers an account off the main thread and forwards the converted status and error message to
 * the callback. doInBackground passes the first four parameters to registerAccount. A missing
 * client or any exception becomes an Error response that carries a message.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.RegisterAccountResponse;
import com.valtabex.sdk.airline.helpers.LH;

class RegisterAccountAsyncTask extends AsyncTask<String, Void, RegisterAccountResponse> {
    BridaViaAccountApiClient apiClient;
    BridaViaRegisterAccountCallback callback;

    // region Setup

    public RegisterAccountAsyncTask(BridaViaAccountApiClient apiClient, BridaViaRegisterAccountCallback callback) {
        this.callback = callback;
        this.apiClient = apiClient;
    }

    // endregion

    // region Background task

    @Override
    protected RegisterAccountResponse doInBackground(String... parameters) {
        if(this.apiClient == null) return new RegisterAccountResponse(HttpStatusCode.Error, "API Client not available");

        try {
            // Needs at least four parameters: with only three, parameters[3] throws inside the try
            // and is returned as Error with that exception's message.
            return this.apiClient.registerAccount(parameters[0], parameters[1], parameters[2], parameters[3]);
        } catch (Exception e) {
            LH.d("RegisterAccount exception " + e.getLocalizedMessage());
            return new RegisterAccountResponse(HttpStatusCode.Error, e.getMessage());
        }
    }

    // endregion

    // region Post handler

    @Override
    protected void onPostExecute(RegisterAccountResponse result) {
        if (this.callback == null) {
            return;
        }

        // A null result is reported as Failed with a fixed message; otherwise the status goes
        // through StatusCodeConverter along with the response's own message.
        if (result == null) {
            this.callback.accountRegistrationResult(BridaViaServiceStatus.Failed, "No response received");
            return;
        }

        this.callback.accountRegistrationResult(
                StatusCodeConverter.convertHttpStatusToServiceStatus(result.statusCode),
                result.errorMessage());
    }

    // endregion
}
