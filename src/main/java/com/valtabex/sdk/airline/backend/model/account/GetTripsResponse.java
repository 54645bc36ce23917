/*
 * Holds the trips JSON array from the backend together with the HTTP status and an error message;
 * trips stays null unless a non-null array is passed in.
 */
package com.valtabex.sdk.airline.backend.model.account;

import com.valtabex.sdk.airline.backend.helpers.HttpStatusCode;
import com.valtabex.sdk.airline.backend.model.base.BaseResponse;

import org.json.JSONArray;

public class GetTripsResponse extends BaseResponse {

    private JSONArray trips = null;
    private String errorMessage;

    public GetTripsResponse(HttpStatusCode responseCode, JSONArray trips, String errorMessage) {
        super(responseCode);
        this.trips = trips;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONArray getTrips() {
        return trips;
    }
}
