/*
 * Checks the Trips screen (RegisterTestBridaViaActivity) and its trip list. The first test opens
 * Trips from My bag tags as the account's trips grow from none to three. It checks the no-data
 * row, the serials, the carrier logo colours, and that stored trips show before the backend
 * answers. The other tests check two things: after another account logs in, a refresh leaves only
 * a no-data row that opens nothing; and leaving the screen before the backend answers still stores
 * the carrier and its image. The tests delay the backend's answer by holding its lock.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.Steps;
import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.android.bridavia.datastorage.DataStorageController;
import com.bridavia.host.Backend;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets getPixel read the real colours drawn into the logo bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTestBridaViaActivityTest {

    @Test
    public void tripsShowTheStoredOnesFirstThenTheAccountsWithCarrierLogos() throws Exception {
        Backend backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        backend.addAccount("bob@example.com", "secret2", "Bob", "Lund");
        // Bob's trip must not appear in Anna's list.
        backend.addTrip("bob@example.com", "SK", "SAS", "000080", "OSL", "Oslo", "SK812", day(1));
        Activity login = Steps.launch();
        Steps.logIn(login, "anna@example.com", "secret1");
        Activity bags = Jobs.next(login, 10);

        ListView none = openTrips(bags);
        Jobs.waitFor(10, () -> none.getCount() == 1);
        // With no trips, the list still has one row: the no-data placeholder.
        assertEquals(bags.getString(R.string.documents_cell_no_data), text(row(none, 0), R.id.tv_cell_documents_list_btidentifer));

        backend.addTrip("anna@example.com", "KL", "KLM", "00A1DE", "AMS", "Amsterdam", "KL1234", day(2));
        backend.addTrip("anna@example.com", "LH", "Lufthansa", "05164D", "FRA", "Frankfurt", "LH400", day(3));
        ListView two = openTrips(bags);
        Jobs.waitFor(10, () -> two.getCount() == 2);
        assertEquals("0074000002", text(row(two, 0), R.id.tv_cell_documents_list_btidentifer));
        // Each logo is drawn in the carrier's colour, so the pixel, masked to RGB, matches the hex
        // given to addTrip: KLM's 00A1DE gives 0x00A1DE.
        assertEquals(0x00A1DE, logoColour(two, 0));
        assertEquals(0x05164D, logoColour(two, 1));

        backend.addTrip("anna@example.com", "AY", "Finnair", "0B1560", "HEL", "Helsinki", "AY1332", day(4));
        ListView three;
        synchronized (backend) { // the backend answers once this block ends: the stored trips show first
            three = openTrips(bags);
            // While the lock is held, the list holds only the two stored trips.
            assertEquals(2, three.getCount());
        }
        // Once the lock is released, the backend's answer adds the third trip.
        Jobs.waitFor(10, () -> three.getCount() == 3);
        // The new trip is appended at the end, at position 2.
        assertEquals("0074000004", text(row(three, 2), R.id.tv_cell_documents_list_btidentifer));
        assertEquals(0x0B1560, logoColour(three, 2));
    }

    @Test
    public void afterARefreshWithNoTripsTheNoDataRowOpensNoOldTrip() throws Exception {
        TagJobs.loggedIn(null);
        // With stored data cleared first, the list can only come from the backend.
        DataStorageController.getInstance().deleteAllData();
        TagJobs.backend.addAccount("bob@example.com", "secret2", "Bob", "Lund");
        TagJobs.backend.addTrip(TagJobs.EMAIL, "KL", "KLM", "00A1DE", "AMS", "Amsterdam", "KL1234", day(2));
        RegisterTestBridaViaActivity trips = Robolectric.buildActivity(RegisterTestBridaViaActivity.class, tripsIntent()).setup().get();
        ListView list = (ListView) trips.findViewById(R.id.fr_doclist_testbt);
        // Before the account switch, the one row must be the KLM trip.
        Jobs.waitFor(10, () -> list.getChildCount() == 1 && "0074000001".equals(text(list.getChildAt(0), R.id.tv_cell_documents_list_btidentifer)));

        DataStorageController.getInstance().deleteAllData(); // as when another account logs in
        TagJobs.logIn("bob@example.com", "secret2");
        // reloadTrips asks the backend again, now for Bob, who has no trips.
        trips.docListFragment.reloadTrips();
        String noData = trips.getString(R.string.documents_cell_no_data);
        Jobs.waitFor(10, () -> list.getChildCount() == 1 && noData.equals(text(list.getChildAt(0), R.id.tv_cell_documents_list_btidentifer)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the no-data row must not open the previous account's trip.
        assertNull(shadowOf(trips).getNextStartedActivity());
    }

    @Test
    public void leavingTripsBeforeTheBackendAnswers() throws Exception {
        TagJobs.loggedIn(null);
        DataStorageController.getInstance().deleteAllData();
        TagJobs.backend.addTrip(TagJobs.EMAIL, "KL", "KLM", "00A1DE", "AMS", "Amsterdam", "KL1234", day(2));
        synchronized (TagJobs.backend) { // the backend answers once the screen has gone
            // The whole lifecycle runs inside the lock, so the answer arrives only after destroy.
            Robolectric.buildActivity(RegisterTestBridaViaActivity.class, tripsIntent()).setup().pause().stop().destroy();
        }
        // Both the carrier record and its image must be stored even though no screen remains.
        Jobs.waitFor(10, () -> DataStorageController.getInstance().getCarrier("KL") != null
                && DataStorageController.getInstance().getCarrier("KL").getImage() != null);
    }

    private static Intent tripsIntent() {
        // Both the Trips screen here and the screens in UpdateBridaViaActivityTest are opened with
        // REGISTERED set to true.
        return new Intent(RuntimeEnvironment.getApplication(), RegisterTestBridaViaActivity.class).putExtra("REGISTERED", true);
    }

    /** Opens Trips from the options menu of My bag tags. */
    private static ListView openTrips(Activity bags) throws Exception {
        shadowOf(bags).clickMenuItem(1);
        // Each call opens a new Trips screen, so the list reflects the backend at that moment.
        return (ListView) Jobs.next(bags, 1).findViewById(R.id.fr_doclist_testbt);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so rows that are not laid out on screen can
        // still be checked.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int logoColour(ListView list, int position) {
        Drawable logo = ((ImageView) row(list, position).findViewById(R.id.iv_cell_documents_list_airlinelogo)).getDrawable();
        // Reads pixel (1,1) and drops the alpha byte, so an opaque 0xFF00A1DE compares as
        // 0x00A1DE.
        return ((BitmapDrawable) logo).getBitmap().getPixel(1, 1) & 0xFFFFFF;
    }

    private static Date day(int day) {
        // GregorianCalendar counts months from zero, so the month argument 2 is the third month;
        // only the day varies between trips.
        return new GregorianCalendar(2027, 2, day, 10, 0).getTime();
    }
}
