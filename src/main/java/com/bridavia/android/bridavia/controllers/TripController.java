/*
 * Loads the user's trips and their images from the remote service into local storage, and tells
 * one listener when stored trips can be shown. getTrips first reports any cached trips, then asks
 * the service. getTripsResult parses the reply into storage and either requests missing images or
 * reports at once; getImagesResult stores the images before reporting. It also builds a
 * placeholder test trip, a no-data trip and a test carrier, recognised by fixed ids, and holds the
 * trip the UI has selected.
 */
package com.bridavia.android.bridavia.controllers;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.datastorage.Carrier;
import com.bridavia.android.bridavia.datastorage.DataStorageController;
import com.bridavia.android.bridavia.datastorage.Ticket;
import com.bridavia.android.bridavia.datastorage.Trip;
import com.valtabex.sdk.airline.BridaViaGetImagesCallback;
import com.valtabex.sdk.airline.BridaViaGetTripsCallback;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.backend.model.account.ImageRequestObject;
import com.valtabex.sdk.airline.backend.model.account.ImageResponseObject;
import com.valtabex.sdk.airline.helpers.LH;

import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.json.JSONArray;

public class TripController implements BridaViaGetTripsCallback, BridaViaGetImagesCallback {
    private static TripController ourInstance = new TripController();
    /**
     * Static but assigned in the constructor from BridaViaServiceInstance, so the service must
     * exist before this class first loads.
     */
    private static BridaViaService _btService;
    private GetTripsCallback getTripsCallback;
    /**
     * Built once on first use and then reused, so the bundled image is encoded at most once per
     * process.
     */
    private Trip[] testtrips = null;
    private Trip[] trips = null;
    private Trip selectedTrip = null;

    public static synchronized TripController getInstance(){
        return ourInstance;
    }
    private TripController() {
        _btService = BridaViaServiceInstance.getInstance();
    }

    public interface GetTripsCallback {
        public void tripsReceived(boolean fromStorage);
    }

    /**
     * The test trip has id "TESTTRIP", carrier "--" and destination "---", and carries a ticket
     * whose image is a bundled drawable encoded as PNG; the ticket and the trip refer to each
     * other.
     */
    public Trip[] getTestTagTrips(){
        if (testtrips == null) {
            Trip testTagTrip = new Trip();
            testTagTrip.setStartData(new Date());
            testTagTrip.setId("TESTTRIP");
            testTagTrip.setCarrierId("--");
            testTagTrip.setDestinationId("---");

            Ticket testTagTicket = new Ticket();
            // Needs the context stored by BridaViaServiceInstance.getInstance(Activity).
            byte[] testTagTicketImage = drawableToByteArray(R.drawable.bagtagexample);
            testTagTicket.setImage(testTagTicketImage);
            testTagTicket.setData("");
            testTagTicket.setTrip(testTagTrip);

            testTagTrip.setTicket(testTagTicket);

            testtrips = new Trip[]{testTagTrip};
        }
        return testtrips;
    }

    /**
     * Built fresh on each call, unlike the test trip, and has no ticket; isThisNoDataTrip
     * recognises it by its id.
     */
    public Trip getNoTripsAvailableTrip(){
        Trip trip = new Trip();
        trip.setStartData(new Date());
        trip.setId("No Data");
        trip.setCarrierId("--");
        trip.setDestinationId("---");
        return trip;
    }

    /*
    Get trips from network and when done load them.
     */
    public void getTrips(GetTripsCallback getTripsCallback){
        // Replaced on every call, so only the latest listener hears the network result.
        this.getTripsCallback = getTripsCallback;

        // Try to get the trips from storage first
        RealmResults<Trip> tripsResult = DataStorageController.getInstance().getAllTrips();
        if (tripsResult != null && tripsResult.size() > 0){
            // The listener can be called twice: here with true for cached trips, and again with
            // false once the network reply and any images are stored.
            getTripsCallback.tripsReceived(true);
        }

        // The reply comes back in getTripsResult.
        _btService.getTrips(null, this);
    }

    public synchronized void setSelectedTrip(Trip selectedTrip) {
        this.selectedTrip = selectedTrip;
    }

    public synchronized Trip getSelectedTrip() {
        return selectedTrip;
    }

    /**
     * The comparison ignores case, so an id of "testtrip" also matches.
     */
    public boolean isSelectedTripTestTrip(){
        return selectedTrip.getId().equalsIgnoreCase("TESTTRIP");
    }

    public boolean isThisTestTrip(Trip trip){
        return trip.getId().equalsIgnoreCase("TESTTRIP");
    }

    public boolean isThisNoDataTrip(Trip trip){
        return trip.getId().equalsIgnoreCase("No Data");
    }

    private byte[] drawableToByteArray(int id){
        Bitmap bitmap = ((BitmapDrawable) BridaViaServiceInstance.getContext().getResources().getDrawable(id)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public Carrier getTestCarrier() {
        Carrier carrier = new Carrier();
        carrier.setName("BRIDAVIA");
        carrier.setId("--");
        carrier.setForegroundColor("FFFFFF");
        carrier.setBackgroundColor("0084BC");
        carrier.setImage(null);
        return carrier;
    }

    /*
    Below are all the BridaVia SDK callbacks
     */

    @Override
    public void getTripsResult(BridaViaServiceStatus status, JSONArray tickets, String err) {
        DataStorageController dataStorageController = DataStorageController.getInstance();
        // Trips are parsed into storage before the image check, so getMissingImages can see the
        // newly stored trips.
        dataStorageController.parseTrips(tickets);
        try {
            ImageRequestObject[] imagesToRequest = dataStorageController.getMissingImages();
            // When images are missing, the listener is called later from getImagesResult;
            // otherwise it is called here with false.
            if (imagesToRequest.length > 0){
                _btService.getImages(imagesToRequest, this);
            }
            else if (getTripsCallback != null) {
                getTripsCallback.tripsReceived(false);
            }
        } catch (Exception e){
            LH.d(e);
        }

    }

    @Override
    public void getImagesResult(BridaViaServiceStatus status, ImageResponseObject[] images, String message)
    {
        // On failure the method logs and returns, so the listener is not called and the images
        // stay missing.
        if (status != BridaViaServiceStatus.Success)
        {
            LH.e("Unsuccesfull: " + message);
            return;
        }
        try {
            DataStorageController.getInstance().addMissingImages(images);
        }
        catch (Exception e) {
            LH.e(e);
        }
        // Reached even if storing the images threw, since that exception is only logged.
        if (getTripsCallback != null) {
            getTripsCallback.tripsReceived(false);
        }
    }
}
