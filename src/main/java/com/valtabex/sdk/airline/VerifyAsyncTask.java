package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.IATAVerifyResponse;

/**
 * Small helper class to execute the verification of differences (and remove the update status of
 * BaseBridaViaPeripheral - making it "verified" to the user). This is done to get the verification to
 * be called in a separate thread/task from the main thread (which handles the communication with the bag tag)
 */
class VerifyAsyncTask extends AsyncTask<byte[], Void, IATAVerifyResponse> {

    private BridaViaApiClient apiClient;
    private BridaViaApiTasksCallback callback;
    private BluetoothGatt gatt;
    private BaseBridaVia bridaVia;

    /**
     * Initializes the Async Task for the backend call of verify.
     * @param apiClient The API Client doing the backend call. Must not be null.
     * @param callback Callback to report back the result of the verification to. Can be null (but then the call is fairly useless)
     * @param gatt The GATT connection passed back to the callback with the result
     * @param bridaVia The bag tag the verification is done for
     */
    public VerifyAsyncTask(BridaViaApiClient apiClient, BaseBridaViaPeripheral callback, BluetoothGatt gatt, BaseBridaVia bridaVia){
        this.apiClient = apiClient;
        this.callback = callback;
        this.gatt = gatt;
        this.bridaVia = bridaVia;
    }

    @Override
    protected IATAVerifyResponse doInBackground(byte[]... bytes) {
        // This early response only reaches the callback when apiClient is null. If callback or
        // gatt is null, onPostExecute returns before reporting it.
        if(apiClient==null||callback==null||gatt==null)return new IATAVerifyResponse(HttpStatusCode.ImplementationError);
        IATAVerifyResponse resp = null;
        try {
            // Only IllegalAccessException is caught here. Any other exception, including one from
            // calling with no byte array, is not turned into a status.
            resp = apiClient.verifyBridaViaResponse(bridaVia, bytes[0]);
        } catch (IllegalAccessException e) {
            //a null response is reported as an implementation error in onPostExecute
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected void onPostExecute(IATAVerifyResponse result){
        // Both are needed to report a result, because gatt is handed back to the callback along
        // with the status.
        if(callback==null||gatt==null)return;
        if(result==null){
            // A null result means verifyBridaViaResponse threw IllegalAccessException or returned
            // null. Both cases are reported as ImplementationError.
            callback.verifyResult(BridaViaApiStatus.ImplementationError,gatt);
        } else {
            BridaViaApiStatus status = StatusCodeConverter.convertHttpStatusToApiStatus(result.statusCode);
            callback.verifyResult(status,gatt);
        }
    }
}
