/*
 * Sends the first string argument to getSignedBridaViaSigned along with the stored bridaVia and
 * data. The outcome is handed to updateDataResult on the UI thread, together with the gatt it was
 * given. A missing client, callback or gatt becomes an ImplementationError response. An
 * IllegalAccessException leaves the response null, which onPostExecute also reports as
 * ImplementationError. Any other exception is not caught and propagates out of the task.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.IATADataResponse;

/**
 * Requests signed tag data for signedData[0] and reports through updateDataResult.
 */
class UpdateAsyncTask extends AsyncTask<String, Void, IATADataResponse> {

    private BridaViaApiClient apiClient;
    private BridaViaApiTasksCallback callback;
    private BaseBridaVia bridaVia;
    private byte[] data;
    private BluetoothGatt gatt;

    public UpdateAsyncTask(BridaViaApiClient apiClient, BridaViaApiTasksCallback callback, BluetoothGatt gatt, BaseBridaVia bridaVia, byte[] data) {
        this.apiClient = apiClient;
        this.callback = callback;
        this.gatt = gatt;
        this.bridaVia = bridaVia;
        this.data = data;
    }

    @Override
    protected IATADataResponse doInBackground(String... signedData) {
        // bridaVia and data are not checked and are passed on as they are.
        if (apiClient == null || callback == null || gatt == null) {
            return new IATADataResponse(HttpStatusCode.ImplementationError, null);
        } else {
            IATADataResponse response = null;
            try {
                // signedData[0] must be supplied; an empty argument list throws here, outside the
                // IllegalAccessException catch.
                response = apiClient.getSignedBridaViaSigned(signedData[0], bridaVia, data);
            } catch (IllegalAccessException e) {
                // response stays null, which onPostExecute reports as ImplementationError.
                e.printStackTrace();
            }
            return response;
        }
    }

    @Override
    protected void onPostExecute(IATADataResponse response) {
        // With no callback or gatt the result is dropped without notice.
        if (callback == null || gatt == null) return;
        if (response == null)
            callback.updateDataResult(BridaViaApiStatus.ImplementationError, gatt, null);
        else {
            // For example, Unauthorized is reported as Unauthorized, and Conflict as Conflict.
            // Unlisted codes such as Error become Failed.
            BridaViaApiStatus stat = StatusCodeConverter.convertHttpStatusToApiStatus(response.statusCode);
            callback.updateDataResult(stat, gatt, response.bridaViaData());
        }
    }
}
