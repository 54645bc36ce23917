/*
 * Checks the update screen, reached by tapping a trip in either RegisterTestBridaViaActivity or
 * TestBridaViaActivity; both use the same trip list view id. Sending from Trips writes the trip's
 * ticket to the simulated tag and turns Send into Done, which then closes the screen. Sending from
 * the test screen writes a test ticket and ends on the registration-complete step, then My bag
 * tags. With Bluetooth off, both screens report the error and offer Done.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.host.Tag;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateBridaViaActivityTest {

    @Test
    public void sendWritesTheTripsTicketToTheTagThenDoneCloses() throws Exception {
        Tag tag = TagJobs.loggedIn("BRIDAVIA");
        // A trip dated now for the logged-in account gives the list exactly one row.
        TagJobs.backend.addTrip(TagJobs.EMAIL, "BV", "BridaVia Air", "0084BC", "OSL", "Oslo", "BV123", new Date());
        Activity update = openFirstTrip(RegisterTestBridaViaActivity.class, "0074000001");

        Button send = update.findViewById(R.id.btn_updatetag_send);
        send.performClick();
        String updated = Html.fromHtml(update.getString(R.string.bridavia_status_updated)).toString();
        // Writing goes through the tag, hence the longer wait; the status is compared as the plain
        // text rendered from its HTML resource.
        Jobs.waitFor(20, () -> updated.equals(text(update.getWindow().getDecorView(), R.id.tv_updatetag_status)));
        // The tag text starts with U and the trip's serial, then the passenger name, flight and
        // airport, one per line.
        assertTrue(tag.shows(), tag.shows().startsWith("U 0074000001\nBERG/ANNA\nBV123\nOSL"));
        // After success, Send becomes Done, and a second press closes the screen.
        assertEquals(update.getString(R.string.button_done), send.getText().toString());
        send.performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void testingTheTagWithTheTestTripEndsInRegistrationComplete() throws Exception {
        Tag tag = TagJobs.loggedIn("DS BRIDAVIA");
        // The test screen's row is not checked by serial, only by count.
        Activity update = openFirstTrip(TestBridaViaActivity.class, null);

        update.findViewById(R.id.btn_updatetag_send).performClick();
        Activity step = Jobs.next(update, 20);
        assertEquals("REGISTRATIONCOMPLETE", step.getIntent().getStringExtra("step"));
        // The tag shows a test ticket, so its text starts with T TEST.
        assertTrue(tag.shows(), tag.shows().startsWith("T TEST "));
        // Time must pass before the step screen moves on to My bag tags.
        TagJobs.pass(3100);
        assertTrue(Jobs.next(step, 1) instanceof MyBagTagsActivity);
    }

    @Test
    public void sendWithBluetoothOffShowsTheErrorAndDone() throws Exception {
        TagJobs.loggedIn(null);
        TagJobs.backend.addTrip(TagJobs.EMAIL, "BV", "BridaVia Air", "0084BC", "OSL", "Oslo", "BV123", new Date());
        Activity trip = openFirstTrip(RegisterTestBridaViaActivity.class, "0074000001");
        // Both screens are open at once, and each is checked in turn below.
        Activity test = openFirstTrip(TestBridaViaActivity.class, null);
        // Bluetooth is switched off only after the screens are open, so the failure comes from the
        // send itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        for (Activity update : new Activity[]{trip, test}) {
            Button send = update.findViewById(R.id.btn_updatetag_send);
            send.performClick();
            // Idling the main looper runs the posted UI work, so the error shows without polling.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Html.fromHtml(update.getString(R.string.bridavia_status_error)).toString(),
                    text(update.getWindow().getDecorView(), R.id.tv_updatetag_status));
            assertEquals(update.getString(R.string.button_done), send.getText().toString());
        }
    }

    /** Opens the screen's trip list, waits for one row (showing the serial, if given) and taps it. */
    private static Activity openFirstTrip(Class<? extends Activity> screen, String serial) throws Exception {
        Activity trips = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("REGISTERED", true)).setup().get();
        ListView list = trips.findViewById(R.id.fr_doclist_testbt);
        // When serial is null, any single row will do.
        Jobs.waitFor(10, () -> list.getChildCount() == 1
                && (serial == null || serial.equals(text(list.getChildAt(0), R.id.tv_cell_documents_list_btidentifer))));
        // Tapping position 0 opens the update screen for that trip, which Jobs.next returns.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return Jobs.next(trips, 1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
