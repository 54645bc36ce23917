/*
 * Keeps the app's local Realm store and turns server JSON into records in it. A single instance
 * opens the default Realm when the class loads, and every method uses that one static handle. Trip
 * JSON goes through parseTrips, which gives each trip its own write transaction and calls
 * parseTrip to store the carrier, then the destination, then the trip with its ticket. Images
 * arrive separately: getMissingImages lists the carriers that have an image id but no bytes, and
 * addMissingImages decodes the returned Base64 data into the matching carrier or destination.
 */
package com.bridavia.android.bridavia.datastorage;

import android.util.Base64;

import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.valtabex.sdk.airline.backend.model.account.ImageRequestObject;
import com.valtabex.sdk.airline.backend.model.account.ImageResponseObject;
import com.valtabex.sdk.airline.helpers.LH;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataStorageController {

    /**
     * Created eagerly when the class loads, so the app context must already be reachable through
     * BridaViaServiceInstance by the first call to getInstance.
     */
    private static DataStorageController ourInstance = new DataStorageController();

    public static DataStorageController getInstance() {
        return ourInstance;
    }

    private DataStorageController() {
        setup();
    }

    /**
     * A Realm instance is bound to the thread that opened it. Every method here must therefore run
     * on the thread that first loaded this class.
     */
    private static Realm realm;

    private void setup() {

        Realm.init(BridaViaServiceInstance.getContext());

        // Raising the schema version without a migration wipes the stored data instead of
        // converting it. Changing a model class therefore discards all trips, images and settings.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(config);

        realm = Realm.getDefaultInstance();
    }


    /**
     * Removes every object of every model class in one transaction. Any failure is logged and
     * swallowed.
     */
    public void deleteAllData(){
        try {
            realm.beginTransaction();
            realm.deleteAll();
            realm.commitTransaction();
        } catch (Exception e){
            LH.w("Deleting all data failed");
            LH.w(e);
        }
    }

    public RealmResults<Trip> getAllTrips(){
        // Sorted ascending by start time, so the earliest trip comes first.
        return realm.where(Trip.class).findAll().sort("startData");
    }

    public Destination getDestination(String id){
        // The match ignores case, so the ids "ab" and "AB" find the same record. findFirst gives
        // null when nothing matches.
        return realm.where(Destination.class).equalTo("id", id, Case.INSENSITIVE).findFirst();
    }

    public Carrier getCarrier(String id){
        return realm.where(Carrier.class).equalTo("id", id, Case.INSENSITIVE).findFirst();
    }

    /**
     * Uses the same case-insensitive lookup as getKVObject. It returns null when no entry exists
     * for the key.
     */
    public String getValue(String key){
        KeyValue kv =  realm.where(KeyValue.class).equalTo("key", key, Case.INSENSITIVE).findFirst();
        if (kv != null){
            return kv.getValue();
        } else {
            return null;
        }
    }

    private KeyValue getKVObject(String key){
        return realm.where(KeyValue.class).equalTo("key", key, Case.INSENSITIVE).findFirst();
    }

    /**
     * Updates the existing entry for the key, or creates one inside the same transaction. It
     * returns false when Realm throws, for example on a null value, because value is a required
     * field.
     */
    public boolean setValueForKey(String key, String value){
        try {
            KeyValue kv = getKVObject(key);
            realm.beginTransaction();
            if (kv == null){
                kv = realm.createObject(KeyValue.class);
                kv.setKey(key);
            }
            kv.setValue(value);
            realm.commitTransaction();
            return true;
        } catch (Exception e){
            LH.w(e);
            return false;
        }
    }

    public ImageRequestObject[] getMissingImages(){
        // A carrier qualifies when its imageId is non-empty and its image is still null.
        RealmResults<Carrier> missingCarriers =  realm.where(Carrier.class).isNotEmpty("imageId").isNull("image").findAll();
        RealmResults<Destination> missingDestinations =  realm.where(Destination.class).isNotNull("imageId").isNull("image").findAll();

        // Builds one request per qualifying carrier, each carrying the carrier's id and stored
        // image version so the server can answer with that image.
        ImageRequestObject[] returnValue = new ImageRequestObject[missingCarriers.size()];
        int counter = 0;
        for (Carrier c: missingCarriers) {
            returnValue[counter] = new ImageRequestObject(c.getId(), c.getImageVersion());
            counter++;
        }

        return returnValue;
    }

    public void addMissingImages(ImageResponseObject[] missingImages) {

        if (missingImages == null){
            return;
        }

        // The elapsed time only feeds the debug log line at the end, in milliseconds.
        long startTime = System.currentTimeMillis();

        for (ImageResponseObject missingImage: missingImages){

            // Two-letter ids belong to carriers, three-letter ids to destinations
            if (missingImage.getId().length() == 2){

                Carrier c = getCarrier(missingImage.getId());

                if (c != null){
                    if (missingImage.getData() != null) {
                        // Each image is written in its own short transaction, so images already
                        // stored stay stored if a later entry fails.
                        byte[] image = Base64.decode(missingImage.getData(), Base64.DEFAULT);
                        realm.beginTransaction();
                        c.setImage(image);
                        realm.commitTransaction();
                    } else {
                        LH.e("Didnt receive any image data for: " + missingImage.getId());
                    }
                } else {
                    LH.w("Received data for carrier which is not available locally: " + missingImage.getData());
                }

            } else if (missingImage.getId().length() == 3){

                // Handles destinations the same way the branch above handles carriers.
                Destination d = getDestination(missingImage.getId());

                if (d != null){
                    if (missingImage.getData() != null) {
                        byte[] image = Base64.decode(missingImage.getData(), Base64.DEFAULT);
                        realm.beginTransaction();
                        d.setImage(image);
                        realm.commitTransaction();
                    } else {
                        LH.e("Didnt receive any image data for: " + missingImage.getId());
                    }
                } else {
                    LH.w("Received data for destination which is not available locally: " + missingImage.getData());
                }

            } else {
                LH.e("Unable to add image for: " + missingImage.getId());
            }
        }
        LH.d("Time to parse images: " + (System.currentTimeMillis() - startTime));
    }

    public Trip getTrip(String id) {
        return realm.where(Trip.class).equalTo("id", id, Case.INSENSITIVE).findFirst();
    }

    /**
     * Each array element is committed or rolled back on its own. A failing trip cancels its
     * transaction, which also discards any carrier, destination or trip rows parseTrip created for
     * it, while trips committed earlier stay. A null array does nothing. Elements that are not
     * objects come back null from optJSONObject and are cancelled.
     */
    public void parseTrips(JSONArray tripsArray) {
        if (tripsArray == null) return;
        for (int i = 0; i < tripsArray.length(); i++){

            realm.beginTransaction();

            if (parseTrip(tripsArray.optJSONObject(i))){
                realm.commitTransaction();
                LH.d("Great Succes!");
            } else {
                LH.w("Parsing of a trip failed." + String.valueOf(tripsArray.optJSONObject(i)));
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Must run inside an open write transaction, because the helpers create objects. It stops with
     * false at the first missing or invalid part, and the carrier and destination ids it records
     * are the ones stored on the trip.
     */
    public boolean parseTrip(JSONObject jsonTrip){
        if (jsonTrip == null) return false;

        // Record Carrier
        String carrierId;
        JSONObject carrier = jsonTrip.optJSONObject("carrier");
        if (carrier == null){
            return false;
        }

        carrierId = checkOrAddCarrier(carrier);
        if (carrierId == null) {
            return false;
        }


        // Record Destination
        String destinationId;
        JSONObject destination = jsonTrip.optJSONObject("destination");
        if (destination == null){
            return false;
        }

        destinationId = checkOrAddDestination(destination);
        if (destinationId == null) {
            return false;
        }


        // Record Trip with Ticket
        return checkOrAddTripAndTicket(jsonTrip, carrierId, destinationId);
    }

    private boolean checkOrAddTripAndTicket(JSONObject trip, String carrierId, String destinationId) {

        // The trip id is the record key; an empty id rejects the whole trip.
        String id = trip.optString("id");
        if (id == null || id.isEmpty()) return false;

        Trip t = getTrip(id);
        if (t == null){
            t = realm.createObject(Trip.class);
            t.setId(id);
        }

        t.setDestinationId(destinationId);
        t.setCarrierId(carrierId);

        // The start date is written before the ticket is checked. If the ticket then fails, only
        // the caller cancelling the transaction undoes this write.
        Date startDate;
        try {
            startDate = parseDateString(trip.optString("startDate"));
        } catch (ParseException e){
            LH.w("Error parsing datestring: " + trip.optString("startDate"));
            startDate = new Date();
        }
        t.setStartData(startDate);


        Ticket storedTicket;
        // A trip being updated keeps its existing ticket object, whose fields are then
        // overwritten.
        if (t.getTicket() == null){
           storedTicket =  realm.createObject(Ticket.class);
        } else {
            storedTicket = t.getTicket();
        }

        JSONObject ticket = trip.optJSONObject("ticket");
        if (ticket == null || ticket.optString("image") == null || ticket.optString("data") == null)return false;

        storedTicket.setData(ticket.optString("data"));
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which here rejects
            // the trip.
            storedTicket.setImage(Base64.decode(ticket.optString("image"), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return false;
        }
        // The JSON field "ticketCode" is stored as licensePlate.
        storedTicket.setLicensePlate(ticket.optString("ticketCode"));
        t.setTicket(storedTicket);

        // Sets the link in both directions, so the ticket can reach its trip and the trip its
        // ticket.
        storedTicket.setTrip(t);

        return true;
    }

    private Date parseDateString(String dateString) throws ParseException {
        // Expects year-month-day, a literal T, then hours, minutes and seconds with no zone. The
        // value is read in the device's default time zone, and a new formatter is built on each
        // call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        return formatter.parse(dateString);
    }

    private String checkOrAddDestination(JSONObject destination) {

        String id = destination.optString("id");
        if (id == null || id.isEmpty())return null;

        Destination d = getDestination(id);

        // An unchanged imageVersion returns early and leaves imageId and name as stored. A missing
        // version reads as 0 from optInt.
        if (d != null){
            int newImageVersion = destination.optInt("imageVersion");
            if (d.getImageVersion() == newImageVersion){
                return id;
            }
        } else {
            d = realm.createObject(Destination.class);
            d.setId(id);
        }


        // A value reading "null" in any letter case, which is what optString gives for a JSON
        // null, is stored as an empty string.
        if (destination.optString("imageId").equalsIgnoreCase("null")){
            d.setImageId("");
        } else {
            d.setImageId(destination.optString("imageId"));
        }

        d.setImageVersion(destination.optInt("imageVersion"));

        if (destination.optString("name").equalsIgnoreCase("null")){
            d.setName("");
        } else {
            d.setName(destination.optString("name"));
        }

        return id;
    }

    /**
     * Follows the same flow as checkOrAddDestination, adding colours and clearing a stale image.
     * It returns null only for a missing or empty id.
     */
    private String checkOrAddCarrier(JSONObject carrier) {
        String id = carrier.optString("id");
        if (id == null || id.isEmpty()) return null;

        Carrier c = getCarrier(id);

        if (c != null){
            int newImageVersion = carrier.optInt("imageVersion");
            if (c.getImageVersion() == newImageVersion){
                return id;
            }
            // A new version makes the stored image stale, so getMissingImages requests it again.
            c.setImage(null);
        } else {
            c = realm.createObject(Carrier.class);
            c.setId(id);
        }

        if (carrier.optString("imageId").equalsIgnoreCase("null")){
            c.setImageId("");
        } else {
            c.setImageId(carrier.optString("imageId"));
        }

        c.setImageVersion(carrier.optInt("imageVersion", -1));

        if (carrier.optString("name").equalsIgnoreCase("null")){
            c.setName("");
        } else {
            c.setName(carrier.optString("name"));
        }

        // A missing or "null" colour falls back to FFFFFF for the foreground and 0084BC for the
        // background.
        if (carrier.optString("foregroundColor").equalsIgnoreCase("null")){
            c.setForegroundColor("FFFFFF");
        } else {
            c.setForegroundColor(carrier.optString("foregroundColor", "FFFFFF"));
        }

        if (carrier.optString("backgroundColor").equalsIgnoreCase("null")){
            c.setBackgroundColor("0084BC");
        } else {
            c.setBackgroundColor(carrier.optString("backgroundColor", "0084BC"));
        }



        return id;
    }
}
