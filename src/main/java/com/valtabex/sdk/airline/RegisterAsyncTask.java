package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BridaViaRegistrationResponse;

/**
 * Registers a tag with the backend off the UI thread, then hands the result and the originating
 * gatt back through the callback on the UI thread.
 */
class RegisterAsyncTask extends AsyncTask<String, Void, BridaViaRegistrationResponse> {

    private BridaViaApiClient apiClient;
    private BridaViaApiTasksCallback callback;
    private BaseBridaVia bridaVia;
    private byte[] data;
    private BluetoothGatt gatt;

    public RegisterAsyncTask(BridaViaApiClient apiClient, BaseBridaViaPeripheral callback, BluetoothGatt gatt, BaseBridaVia bridaVia, byte[] data) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.gatt = gatt;
        this.bridaVia = bridaVia;
        this.data = data;
    }

    @Override
    protected BridaViaRegistrationResponse doInBackground(String... barcodes) {
        // A missing client, callback or gatt yields an ImplementationError response instead of an
        // exception; bridaVia and data are passed on unchecked.
        if (apiClient == null || callback == null || gatt == null)
            return new BridaViaRegistrationResponse(HttpStatusCode.ImplementationError, null);
        else
        {
            BridaViaRegistrationResponse response = null;
            try {
                // barcodes[0] must be supplied by execute(); an empty argument list throws here.
                response = apiClient.registerBridaVia(bridaVia, data, barcodes[0]);
            } catch (IllegalAccessException e) {
                // On IllegalAccessException response stays null, which onPostExecute reports as
                // ImplementationError.
                e.printStackTrace();
            }
            return response;
        }
    }

    @Override
    protected void onPostExecute(BridaViaRegistrationResponse bridaViaRegistrationResponse) {
        // Without a callback or gatt there is nowhere to deliver the result, so it is dropped.
        if (callback == null || gatt == null) return;
        if (bridaViaRegistrationResponse == null)
            callback.registerDataResult(BridaViaApiStatus.ImplementationError, gatt, null);
        else {
            BridaViaApiStatus stat = StatusCodeConverter.convertHttpStatusToApiStatus(bridaViaRegistrationResponse.statusCode);
            callback.registerDataResult(stat, gatt, bridaViaRegistrationResponse.bridaViaData());
        }
    }
}
