/*
 * Covers tag jobs that are refused or fail: a tag registered to another account, deregistering a
 * tag the account lacks, an acknowledgement of other data, a frame the tag refuses, Bluetooth off,
 * being logged out, and a busy scanner. The tests tell apart three forms of refusal: an exception
 * thrown when a call starts, a false return, and a failure status delivered to the Results
 * callback. refusedAll runs every start call against one expected exception type.
 */
package com.valtabex.sdk.airline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.android.bridavia.activities.ConnectBridaViaActivity;
import com.bridavia.host.AppStart;
import com.bridavia.host.Tag;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.BluetoothException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the tag jobs refuse, and how. */
@RunWith(RobolectricTestRunner.class)
public class TagRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTagRegisteredToAnotherAccountIsNotAdded() throws Exception {
        Tag tag = TagJobs.loggedIn("BRIDAVIA");
        // A second account registers the tag first, and the test then logs back in as the default
        // account, which has not registered it.
        TagJobs.backend.addAccount("bo@example.com", "secret2", "Bo", "Lind");
        TagJobs.logIn("bo@example.com", "secret2");
        TagJobs.Results bo = new TagJobs.Results();
        TagJobs.service().registerBridaVia(context, "0074999999", bo);
        assertEquals(BridaViaServiceStatus.Success, bo.await(20));
        TagJobs.logIn(TagJobs.EMAIL, TagJobs.PASSWORD);

        // Goes through the connect screen rather than the service, so the check is on what the
        // user sees: the failure text and no next activity started.
        Activity connect = Robolectric.buildActivity(ConnectBridaViaActivity.class).setup().get();
        ((EditText) connect.findViewById(R.id.txtBarcode)).setText("0074000001");
        connect.findViewById(R.id.btnConnect).performClick();
        TextView result = connect.findViewById(R.id.tv_fm_rcres_statustext);
        // Waits until the status text equals the connect-failed string.
        Jobs.waitFor(20, () -> connect.getString(R.string.connect_bridavia_failed).equals(result.getText().toString()));
        assertNull(shadowOf(connect).peekNextStartedActivity());
        // The tag still shows the other account's registration, so the refused attempt did not
        // overwrite it.
        assertEquals("R 0074999999", tag.shows());
    }

    @Test
    public void deregisteringATagTheAccountLacksIsRefused() throws Exception {
        Tag tag = TagJobs.loggedIn("One Bag Tag");
        TagJobs.Results deregister = new TagJobs.Results();
        // Deregistering a tag this account never registered reports UnregisteredTag, and the tag
        // shows nothing.
        TagJobs.service().deregisterBridaVia(context, deregister);
        assertEquals(BridaViaServiceStatus.UnregisteredTag, deregister.await(20));
        assertNull(tag.shows());

        // Registering it right away is not ended by the refused connection's disconnect.
        TagJobs.Results register = new TagJobs.Results();
        TagJobs.service().registerBridaVia(context, "0074000008", register);
        assertEquals(BridaViaServiceStatus.Success, register.await(20));
        assertEquals("R 0074000008", tag.shows());
    }

    @Test
    public void anAcknowledgementOfOtherDataIsRejected() throws Exception {
        Tag tag = TagJobs.loggedIn("DS BRIDAVIA");
        // With memory set to 40, the tag's acknowledgement does not match the data sent, and the
        // update ends in Conflict; the assertion message gives the expected cause.
        tag.memory = 40;
        TagJobs.Results update = new TagJobs.Results();
        TagJobs.service().updateBridaViaSigned(context, TagJobs.signed(new IATATagData("0074000003", "BERG/ANNA", "BV3", "KRS")), update);
        assertEquals("UpdateTagRejected", BridaViaServiceStatus.Conflict, update.await(20));
    }

    @Test
    public void aFrameTheTagRefusesIsAFirmwareError() throws Exception {
        Tag tag = TagJobs.loggedIn("BRIDAVIA");
        // With the battery at 0, the tag refuses a frame. The job ends in DeviceError, the handler
        // sees FirmwareError among the states, and the tag shows nothing.
        tag.battery = 0;
        TagJobs.Results register = new TagJobs.Results();
        TagJobs.service().setBridaViaStatusHandler(register);
        TagJobs.service().registerBridaVia(context, "0074000004", register);
        assertEquals(BridaViaServiceStatus.DeviceError, register.await(20));
        assertTrue(register.states.contains(BridaViaStatus.FirmwareError));
        assertNull(tag.shows());
    }

    @Test
    public void withBluetoothOffNothingStarts() throws Exception {
        TagJobs.loggedIn("BRIDAVIA");
        // The adapter is switched off after login, so every start call throws BluetoothException
        // before any job begins.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        refusedAll(BluetoothException.class);
    }

    @Test
    public void loggedOutNothingStarts() throws Exception {
        TagJobs.loggedIn("BRIDAVIA");
        // After logout, every start call throws AuthenticationException.
        TagJobs.service().logout();
        refusedAll(AuthenticationException.class);
    }

    @Test
    public void aBusyScannerTakesNoSecondOperation() throws Exception {
        TagJobs.loggedIn(null);
        AppStart.bluetoothOn();
        BridaViaService service = TagJobs.service();
        TagJobs.Results results = new TagJobs.Results();
        // The first registration starts and stays pending, so every further start call returns
        // false instead of throwing.
        assertTrue(service.registerBridaVia(context, "0074000005", results));
        assertFalse(service.registerBridaVia(context, "0074000006", results));
        assertFalse(service.deregisterBridaVia(context, results));
        assertFalse(service.updateBridaViaSigned(context, "a signed ticket", "C0:FF:EE:00:00:01", results));
        assertFalse(service.testBridaVia(context, results));
        // Cancels the pending registration so it does not outlast the test.
        service.cancelRegistration();
    }

    /**
     * Tries all seven start calls: register, deregister and update, each with and without an
     * address, plus testBridaVia. Each must throw the given exception type.
     */
    private void refusedAll(Class<? extends Exception> refusal) {
        BridaViaService service = TagJobs.service();
        TagJobs.Results results = new TagJobs.Results();
        String address = "C0:FF:EE:00:00:01";
        for (ThrowingRunnable start : new ThrowingRunnable[]{
                () -> service.registerBridaVia(context, "0074000007", results),
                () -> service.registerBridaVia(context, address, "0074000007", results),
                () -> service.deregisterBridaVia(context, results),
                () -> service.deregisterBridaVia(context, address, results),
                () -> service.updateBridaViaSigned(context, "a signed ticket", results),
                () -> service.updateBridaViaSigned(context, "a signed ticket", address, results),
                () -> service.testBridaVia(context, results)}) {
            // assertThrows fails the test if the call returns normally or throws a different type.
            assertThrows(refusal, start);
        }
    }
}
