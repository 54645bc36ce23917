package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.VerifyAccountResponse;
import com.valtabex.sdk.airline.helpers.LH;

/**
 * Helper class for running a VerifyAccount in an AsynTask
 */
public class VerifyAccountAsyncTask extends AsyncTask<String, Void, VerifyAccountResponse> {

    /**
     * Both fields are set once in the constructor, and either may be null. Each one is checked
     * before use instead of failing.
     */
    BridaViaAccountApiClient apiClient;
    BridaViaVerifyAccountCallback callback;

    /**
     * Constructor for the Asyncronous VerifyAccount backend call
     * @param apiClient The apiClient to use for the backend call
     * @param callback The callback to return the result to
     */
    public VerifyAccountAsyncTask(BridaViaAccountApiClient apiClient, BridaViaVerifyAccountCallback callback){
        this.callback = callback;
        this.apiClient = apiClient;
    }

    @Override
    protected VerifyAccountResponse doInBackground(String... strings) {
        // Without a client the task returns an Error response instead of throwing. onPostExecute
        // still reports it to the callback.
        if(apiClient==null)return new VerifyAccountResponse(HttpStatusCode.Error,"API Client not available");
        VerifyAccountResponse res = null;
        try {
            // At least one argument must be passed. With no arguments, strings[0] throws, and the
            // catch below turns that into an Error response.
            res = apiClient.verifyAccount(strings[0]);
        }catch (Exception exc){
            LH.d("VerifyAccountResponse exception "+exc.getLocalizedMessage());
            res = new VerifyAccountResponse(HttpStatusCode.Error, exc.getMessage());
        }
        return res;
    }

    @Override
    protected void onPostExecute(VerifyAccountResponse response){
        // With no callback there is nowhere to deliver the result, so it is dropped.
        if(callback==null)return;
        if(response==null){
            callback.verifyAccountResult(BridaViaServiceStatus.Failed,"No response received");
        } else {
            callback.verifyAccountResult(StatusCodeConverter.convertHttpStatusToServiceStatus(response.statusCode),response.errorMessage());
        }
    }

}
