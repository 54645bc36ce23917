package com.bridavia.android.bridavia.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.bridavia.android.bridavia.Steps;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.host.Backend;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.backend.model.account.ImageRequestObject;
import com.valtabex.sdk.airline.backend.model.account.ImageResponseObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** How stored trips are built from the backend's trips (the format Backend.addTrip issues). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataStorageControllerTest {

    /**
     * Builds one trip in the relaxed JSON syntax org.json accepts (unquoted keys and values).
     * Carrier and destination are spliced in as JSON text, so they arrive as nested objects, and
     * the ticket has an empty image string and data holding an empty object.
     */
    private static JSONObject trip(String id, String carrier, String destination) throws JSONException {
        return new JSONObject("{id: " + id + ", startDate: '2027-03-01T10:00:00', carrier: " + carrier
                + ", destination: " + destination + ", ticket: {data: '{}', ticketCode: '0074000001', image: ''}}");
    }

    /**
     * Carrier JSON whose id doubles as its name and imageId; only imageVersion and backgroundColor
     * vary, which are the two things the reuse test compares.
     */
    private static String carrier(String id, int imageVersion, String colour) {
        return "{id: " + id + ", name: " + id + ", imageId: " + id + ", imageVersion: " + imageVersion
                + ", foregroundColor: 'FFFFFF', backgroundColor: '" + colour + "'}";
    }

    /**
     * Destination JSON whose imageId is the quoted string 'null', not a JSON null; the name varies
     * so a test can see which copy was kept.
     */
    private static String destination(String id, int imageVersion, String name) {
        return "{id: " + id + ", name: " + name + ", imageId: 'null', imageVersion: " + imageVersion + "}";
    }

    @Test
    public void carriersAndDestinationsAreReusedUntilTheirImageVersionChanges() throws Exception {
        DataStorageController storage = DataStorageController.getInstance();
        // Both trips carry the same carrier id at image version 1 and the same destination id at
        // version 0, but with different colours and names. The first trip's values are the ones
        // kept.
        storage.parseTrips(new JSONArray()
                .put(trip("T1", carrier("KL", 1, "00A1DE"), destination("AMS", 0, "Amsterdam")))
                .put(trip("T2", carrier("KL", 1, "FF0000"), destination("AMS", 0, "Schiphol"))));
        assertEquals("00A1DE", storage.getCarrier("KL").getBackgroundColor());
        assertEquals("Amsterdam", storage.getDestination("AMS").getName());

        // Raising the carrier's version from 1 to 2 and the destination's from 0 to 1 replaces
        // both stored entries with this trip's colour and name.
        storage.parseTrips(new JSONArray().put(trip("T3", carrier("KL", 2, "003580"), destination("AMS", 1, "Schiphol"))));
        assertEquals("003580", storage.getCarrier("KL").getBackgroundColor());
        assertEquals("Schiphol", storage.getDestination("AMS").getName());
        // An earlier trip still refers to the carrier by id, so replacing the carrier object does
        // not detach trips stored before.
        assertEquals("KL", storage.getTrip("T2").getCarrierId());
    }

    @Test
    public void aTripThatFailsIsRolledBackAlone() throws Exception {
        DataStorageController storage = DataStorageController.getInstance();
        JSONObject noTicket = trip("T4", carrier("SK", 1, "000080"), destination("OSL", 0, "Oslo"));
        // This trip loses its ticket entirely.
        noTicket.remove("ticket");
        JSONObject cutImage = trip("T6", carrier("LH", 1, "05164D"), destination("FRA", 0, "Frankfurt"));
        // This trip keeps its ticket, but its image is replaced with data the test expects to
        // fail.
        cutImage.getJSONObject("ticket").put("image", "iVBOR");

        // The two broken trips come before a good one, so parsing must continue past a failed trip
        // rather than stop at the first.
        storage.parseTrips(new JSONArray().put(noTicket).put(cutImage).put(trip("T5", carrier("AY", 1, "0B1560"), destination("HEL", 0, "Helsinki"))));

        // A failed trip leaves nothing behind: neither the trip nor the carrier and destination it
        // introduced are kept.
        assertNull(storage.getTrip("T4"));
        assertNull(storage.getCarrier("SK"));
        assertNull(storage.getDestination("OSL"));
        assertNull(storage.getTrip("T6"));
        assertNull(storage.getCarrier("LH"));
        // The good trip later in the same batch is stored with its ticket.
        assertNotNull(storage.getTrip("T5").getTicket());
    }

    @Test
    public void aLogoThatFailsToDecodeLeavesTheStoreWritable() throws Exception {
        DataStorageController storage = DataStorageController.getInstance();
        // Stores a carrier with no image yet, so the next call has an entry to attach a logo to.
        storage.parseTrips(new JSONArray().put(trip("T7", carrier("SK", 1, "000080"), destination("OSL", 0, "Oslo"))));
        try {
            // Passes an image response whose data the test expects not to decode. An
            // IllegalArgumentException is tolerated, so the checks below cover the outcome whether
            // or not it is thrown.
            storage.addMissingImages(new ImageResponseObject[]{new ImageResponseObject(new JSONObject("{id: SK, data: iVBOR}"))});
        } catch (IllegalArgumentException e) {
            // TripController goes on without the logo
        }
        // The carrier keeps no image, and setValueForKey still returns true, so the failed decode
        // did not leave the store unable to write.
        assertNull(storage.getCarrier("SK").getImage());
        assertTrue(storage.setValueForKey("acc_email", "anna@example.com"));
    }

    @Test
    public void missingCarrierLogosAreRequestedAndStored() throws Exception {
        Backend backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        backend.addTrip("anna@example.com", "LH", "Lufthansa", "05164D", "FRA", "Frankfurt", "LH400", new Date());
        Steps.launch();
        BridaViaService service = BridaViaServiceInstance.getInstance();
        AtomicReference<Object> result = new AtomicReference<>();
        service.login("anna@example.com", "secret1", result::set);
        assertEquals(BridaViaServiceStatus.Success, Steps.result(result));
        // Cleared before each next call, so that Steps.result waits for that call's callback and
        // does not return the previous value.
        result.set(null);
        service.getTrips(null, (status, trips, error) -> result.set(trips));
        DataStorageController storage = DataStorageController.getInstance();
        storage.parseTrips((JSONArray) Steps.result(result));
        assertTrue(ids(storage.getMissingImages()).contains("LH"));

        result.set(null);
        // The missing list is passed as it is to getImages, and the responses go back into
        // addMissingImages.
        service.getImages(storage.getMissingImages(), (status, images, error) -> result.set(images));
        storage.addMissingImages((ImageResponseObject[]) Steps.result(result));

        byte[] logo = storage.getCarrier("LH").getImage();
        // The class's native graphics mode lets BitmapFactory decode the stored bytes into a
        // bitmap 48 pixels wide; once stored, the carrier drops out of the missing list.
        assertEquals(48, BitmapFactory.decodeByteArray(logo, 0, logo.length).getWidth());
        assertFalse(ids(storage.getMissingImages()).contains("LH"));
    }

    /**
     * Maps the requested images to their ids, so the assertions can test membership by id.
     */
    private static List<String> ids(ImageRequestObject[] images) {
        return Arrays.stream(images).map(ImageRequestObject::getId).collect(Collectors.toList());
    }
}
