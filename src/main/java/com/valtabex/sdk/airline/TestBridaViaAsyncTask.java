/*
 * Runs apiClient.testBridaVia on the stored data and bridaVia off the UI thread, then reports
 * through updateDataResult on the UI thread, together with the gatt it was given. execute takes no
 * arguments. Nothing is caught, so an exception from testBridaVia propagates out of the task
 * instead of reaching the callback.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.IATADataResponse;

public class TestBridaViaAsyncTask extends AsyncTask<Void, Void, IATADataResponse> {
    private BridaViaApiClient apiClient;
    private BridaViaApiTasksCallback callback;
    private BluetoothGatt gatt;
    private BaseBridaVia bridaVia;
    private byte[] data;

    /**
     * gatt is not used to make the request; it is only checked for null and handed back in the
     * callback.
     */
    public TestBridaViaAsyncTask(BridaViaApiClient apiClient, BridaViaApiTasksCallback callback, BluetoothGatt gatt, BaseBridaVia bridaVia, byte[] data) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.gatt = gatt;
        this.bridaVia = bridaVia;
        this.data = data;
    }

    @Override
    protected IATADataResponse doInBackground(Void... voids) {

        // A missing dependency becomes an ImplementationError response; bridaVia and data may be
        // null.
        if (this.apiClient == null || this.callback == null || this.gatt == null) {
            return new IATADataResponse(HttpStatusCode.ImplementationError, null);
        } else {
            return apiClient.testBridaVia(data, bridaVia);
        }
    }

    @Override
    protected void onPostExecute(IATADataResponse response) {
        if (callback == null || gatt == null) return;
        // A null response from testBridaVia is reported as ImplementationError.
        if (response == null)
            callback.updateDataResult(BridaViaApiStatus.ImplementationError, gatt, null);
        else {
            // For example, an HTTP Forbidden response is reported as UnregisteredTag, and Ok as
            // Success, together with the response's tag data.
            BridaViaApiStatus stat = StatusCodeConverter.convertHttpStatusToApiStatus(response.statusCode);
            callback.updateDataResult(stat, gatt, response.bridaViaData());
        }
    }
}
