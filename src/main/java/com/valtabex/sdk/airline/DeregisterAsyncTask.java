/*
 * Asks the API client, on a background thread, to deregister the tag using the device bytes
 * gathered during the session. It then returns the result to the peripheral on the main thread
 * through deregisterDataResult. The peripheral treats null data as a failure and otherwise writes
 * the returned bytes to the tag. Unless callback or gatt is null, each run ends in exactly one
 * such call.
 */
package com.valtabex.sdk.airline;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BridaViaDeregistrationResponse;

class DeregisterAsyncTask extends AsyncTask<String, Void, BridaViaDeregistrationResponse>
{
	private BridaViaApiClient apiClient;
	private BridaViaApiTasksCallback callback;
	private BluetoothGatt gatt;

	private BaseBridaVia bridaVia;
	private byte[] data;

	public DeregisterAsyncTask(BridaViaApiClient apiClient, BaseBridaViaPeripheral callback, BluetoothGatt gatt, BaseBridaVia bridaVia, byte[] data)
	{
		this.apiClient = apiClient;
		this.callback = callback;
		this.gatt = gatt;
		this.bridaVia = bridaVia;
		this.data = data;
	}

	@Override
	protected BridaViaDeregistrationResponse doInBackground(String ...params) {
		// Already a guard before the async gets executed, but deal with it anyway
		if(apiClient == null || callback == null || gatt == null)
		{
			return new BridaViaDeregistrationResponse(HttpStatusCode.ImplementationError, null);
		}

		BridaViaDeregistrationResponse response = null;
		try
		{
			response = apiClient.deregisterBridaVia(bridaVia, data);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(BridaViaDeregistrationResponse deregistrationResponse) {
		if(callback == null || gatt == null)
			return;

		// A missing response is reported as an implementation error
		if(deregistrationResponse == null) {
			callback.deregisterDataResult(BridaViaApiStatus.ImplementationError, gatt, null);
		} else {
			// The peripheral maps Conflict, UnregisteredTag and Forbidden from this converted
			// status when the data is null.
			BridaViaApiStatus apiStatus = StatusCodeConverter.convertHttpStatusToApiStatus(deregistrationResponse.statusCode);
			callback.deregisterDataResult(apiStatus, gatt, deregistrationResponse.bridaViaData());
		}
	}
}
