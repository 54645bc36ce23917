/*
 * Holds a trip's ticket: its text data, the decoded image bytes and a code kept in licensePlate,
 * plus a link back to its trip. Both sides of that link are set when a trip is parsed.
 */
package com.bridavia.android.bridavia.datastorage;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Ticket extends RealmObject {

    /**
     * Required, so Realm rejects null here, and likewise for image.
     */
    @Required
    private String data;

    @Required
    private byte[] image;

    private Trip trip;

    private String licensePlate;

    public Ticket() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}
