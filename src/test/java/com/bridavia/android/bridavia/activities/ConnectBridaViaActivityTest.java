/*
 * Drives the add-a-tag screen with Robolectric against the simulated tag and service that TagJobs
 * sets up. One test goes from the splash screen through My bag tags to a successful registration.
 * One registers while logged out and expects the failure text. One closes the screen during
 * registration and checks that the work still completes. Each test checks the screen's status text
 * or next step, and what the simulated tag reports through shows().
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.host.AppStart;
import com.bridavia.host.Tag;
import com.valtabex.sdk.airline.BridaViaStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConnectBridaViaActivityTest {

    @Test
    public void addingRegistersTheTagInRangeWithTheBarcodeThenShowsTheStepAndMyBagTags() throws Exception {
        Tag tag = TagJobs.loggedIn("One Bag Tag");
        // With an account logged in, the splash screen moves on, and Jobs.next yields the screen
        // it started: here My bag tags, whose add button is pressed next.
        Activity myBagTags = Jobs.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 1);
        myBagTags.findViewById(R.id.btn_mybagtags_add).performClick();
        Activity connect = Jobs.next(myBagTags, 1);

        ((EditText) connect.findViewById(R.id.txtBarcode)).setText("0074555123");
        connect.findViewById(R.id.btnConnect).performClick();
        // Registration goes through the tag, so this waits with a limit of 20 rather than the 1
        // used for plain screen changes; the screen it yields is the step-completed screen.
        Activity step = Jobs.next(connect, 20);

        assertEquals(connect.getString(R.string.connect_bridavia_success),
                ((TextView) connect.findViewById(R.id.tv_fm_rcres_statustext)).getText().toString());
        assertEquals("R 0074555123", tag.shows());
        assertEquals("BAGTAGREGISTRATION", step.getIntent().getStringExtra("step"));
        // The step screen opens My bag tags on its own only after this much time has passed.
        TagJobs.pass(3100);
        assertTrue(Jobs.next(step, 1) instanceof MyBagTagsActivity);
    }

    @Test
    public void addingWhenLoggedOutShowsTheFailure() throws Exception {
        TagJobs.loggedIn("BRIDAVIA");
        // Logging out after TagJobs has logged in leaves the service without an account, so the
        // connect request must fail.
        TagJobs.service().logout();
        Activity connect = Robolectric.buildActivity(ConnectBridaViaActivity.class).setup().get();

        ((EditText) connect.findViewById(R.id.txtBarcode)).setText("0074555123");
        connect.findViewById(R.id.btnConnect).performClick();
        // Passing zero time still lets the failure reach the screen before the assertion reads it.
        TagJobs.pass(0);

        assertEquals(connect.getString(R.string.connect_bridavia_failed),
                ((TextView) connect.findViewById(R.id.tv_fm_rcres_statustext)).getText().toString());
    }

    @Test
    public void leavingWhileAddingLetsTheRegistrationFinish() throws Exception {
        // Null gives no tag in range and Bluetooth is on, so the connect request is still waiting
        // for a tag when the screen is torn down.
        TagJobs.loggedIn(null);
        AppStart.bluetoothOn();
        ActivityController<ConnectBridaViaActivity> connect = Robolectric.buildActivity(ConnectBridaViaActivity.class).setup();
        ((EditText) connect.get().findViewById(R.id.txtBarcode)).setText("0074555123");
        connect.get().findViewById(R.id.btnConnect).performClick();
        // The activity is destroyed before any tag appears, so the registration has to carry on
        // without its screen.
        connect.pause().stop().destroy();

        Tag tag = TagJobs.tagInRange("BRIDAVIA");
        // Both conditions are needed: the tag shows the barcode, and the service is back in Idle
        // rather than left busy by the vanished screen.
        Jobs.waitFor(20, () -> "R 0074555123".equals(tag.shows()) && TagJobs.service().currentState() == BridaViaStatus.Idle);
    }
}
