/*
 * Requests signed tag data for the unsigned IATATagData passed to execute, using the stored
 * bridaVia and data. It reports through updateDataResult on the UI thread, together with the gatt
 * it was given. Results go through convertHttpStatusToApiStatus, and a null response from the
 * client is reported as ImplementationError.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.IATADataResponse;

class UnsignedUpdateAsyncTask extends AsyncTask<IATATagData, Void, IATADataResponse> {
    private BridaViaApiClient apiClient;
    private BridaViaApiTasksCallback callback;
    private BaseBridaVia bridaVia;
    private byte[] data;
    private BluetoothGatt gatt;

    public UnsignedUpdateAsyncTask(BridaViaApiClient apiClient, BridaViaApiTasksCallback callback, BluetoothGatt gatt, BaseBridaVia bridaVia, byte[] data) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.gatt = gatt;
        this.bridaVia = bridaVia;
        this.data = data;
    }

    @Override
    protected IATADataResponse doInBackground(IATATagData... tagData) {
        // A missing dependency becomes an ImplementationError response; bridaVia and data are
        // unchecked.
        if (apiClient == null || callback == null || gatt == null) {
            return new IATADataResponse(HttpStatusCode.ImplementationError, null);
        } else {
            // tagData[0] is required and nothing is caught, so a missing argument throws.
            return apiClient.getSignedBridaViaUnsigned(tagData[0], bridaVia, data);
        }
    }

    @Override
    protected void onPostExecute(IATADataResponse response) {
        // With no callback or gatt there is nothing to report to, so the result is dropped
        // silently.
        if (callback == null || gatt == null) return;
        if (response == null)
            callback.updateDataResult(BridaViaApiStatus.ImplementationError, gatt, null);
        else {
            // For example, BadRequest is reported as InvalidData, and Timeout as Timeout.
            BridaViaApiStatus stat = StatusCodeConverter.convertHttpStatusToApiStatus(response.statusCode);
            callback.updateDataResult(stat, gatt, response.bridaViaData());
        }
    }
}
