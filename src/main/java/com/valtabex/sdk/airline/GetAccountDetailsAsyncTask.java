/*
 * Fetches account details on a background thread and passes the email, given name and family name
 * to the callback on the main thread. If the client or callback is missing, doInBackground returns
 * an ImplementationError response without calling the API. Exceptions are caught only while the
 * details object is being read in onPostExecute.
 */
package com.valtabex.sdk.airline;

import android.os.AsyncTask;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.account.GetAccountDetailsResponse;
import com.valtabex.sdk.airline.helpers.LH;

import org.json.JSONObject;

public class GetAccountDetailsAsyncTask extends AsyncTask<Void, Void, GetAccountDetailsResponse>
{
	BridaViaGetAccountDetailsCallback callback;
	BridaViaAccountApiClient apiClient;

	public GetAccountDetailsAsyncTask(BridaViaAccountApiClient apiClient, BridaViaGetAccountDetailsCallback callback) {
		super();
		this.callback = callback;
		this.apiClient = apiClient;
	}

	@Override
	protected GetAccountDetailsResponse doInBackground(Void... params) {

		if (apiClient == null || callback == null) {
			return new GetAccountDetailsResponse(HttpStatusCode.ImplementationError, null, "No callback or apiclient set");
		}

		return apiClient.getAccountDetails();
	}

	@Override
	protected void onPostExecute(GetAccountDetailsResponse getAccountDetailsResponse) {

		if (callback == null) return;

		if (getAccountDetailsResponse == null) {
			callback.getAccountDetailsResult(BridaViaServiceStatus.Failed, null, null, null, "No response received");
		} else {
			try {
				JSONObject responseJSON = getAccountDetailsResponse.getAccountDetails();
				// optString returns an empty string for a missing key, so absent fields reach the
				// callback as empty, not null.
				String email = responseJSON.optString("email");
				String givenName = responseJSON.optString("given_name");
				String familyName = responseJSON.optString("family_name");

				callback.getAccountDetailsResult(BridaViaServiceStatus.Success, email, givenName, familyName, null);
			}
			catch (Exception ex) {
				LH.d("Something went wrong");
				LH.d(ex);
				callback.getAccountDetailsResult(BridaViaServiceStatus.Failed, null, null, null, getAccountDetailsResponse.getErrorMessage());
			}

		}
	}
}
