/*
 * Holds the four fields printed on a bag tag and turns them into a map for the JSON layer.
 * getObjectAsMap passes each field to addToMap under a key named after the field. All four fields
 * are final, so an instance never changes after it is built.
 */
package com.valtabex.sdk.airline;

import com.valtabex.sdk.airline.backend.helpers.DSJSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The data an IATA bag tag shows: the 10-digit licence plate, the passenger and the flight to the
 * destination airport.
 */
public class IATATagData extends DSJSONObject {
    private final String licensePlate;
    private final String passengerName;
    private final String flightNumber;
    private final String destination;

    public IATATagData(String licensePlate, String passengerName, String flightNumber, String destination) {
        this.licensePlate = licensePlate;
        this.passengerName = passengerName;
        this.flightNumber = flightNumber;
        this.destination = destination;
    }

    @Override
    public Map<String, Object> getObjectAsMap() {
        // Each call builds a new HashMap, so a caller that changes the returned map does not
        // affect later calls.
        Map<String, Object> map = new HashMap<String, Object>();
        addToMap("licensePlate", licensePlate, map);
        addToMap("passengerName", passengerName, map);
        addToMap("flightNumber", flightNumber, map);
        addToMap("destination", destination, map);
        return map;
    }
}
