/*
 * Holds one trip, which points at its carrier and destination by id string rather than by link and
 * owns one ticket. DataStorageController creates or updates a trip by id while parsing, lists
 * trips sorted by start time, and resolves the ids with its getCarrier and getDestination lookups.
 */
package com.bridavia.android.bridavia.datastorage;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class Trip extends RealmObject {

    @PrimaryKey
    @Index
    private String id;

    @Required
    private String carrierId;

    @Required
    private String destinationId;

    private Ticket ticket;

    /**
     * Set to the current time when the server's start date cannot be parsed.
     */
    @Required
    private Date startData;

    public Trip() {
    }

    public String getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStartData() {
        return startData;
    }

    public void setStartData(Date startData) {
        this.startData = startData;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

}
