/*
 * Runs registration and update on each of three tag models. Each run checks the status, the exact
 * sequence of states the handler receives and what the tag then shows. After an update it also
 * checks the later DisplayUpdated state and that every GATT client opened to the tag was closed.
 * The first model also deregisters and has its display timing checked. The first two compare the
 * SDK's log lines for temperature and last status with the values set on the tag. register and
 * update each take a flag choosing the call with or without the tag's address, and the tests mix
 * the two.
 */
package com.valtabex.sdk.airline;

import static com.valtabex.sdk.airline.BridaViaStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.host.Tag;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each tag model once through registration and update, with and without the tag's address; a cold
 * tag's state is read as it reports it, and no connection to the tag stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class TagModelsTest {
    /**
     * The expected states, in order, for both a registration and an update, including the repeated
     * entries and the Unknown between the two UpdateTag states. DisplayUpdated must come right
     * after these 13, at index 13.
     */
    private static final List<BridaViaStatus> SEQUENCE = Arrays.asList(Connecting, WaitForTag, Connected,
            GetDeviceProperties, GetDeviceProperties, StartSession, StartSession, UpdateTag, Unknown, UpdateTag,
            Verifying, Verifying, Idle);

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bridaVia() throws Exception {
        Tag tag = TagJobs.loggedIn("BRIDAVIA");
        // A cold tag: the log must report -5 and a last status of 200 exactly as the tag gives
        // them.
        tag.temperature = -5;
        tag.lastStatus = 200;
        register(tag, false);
        assertEquals(Arrays.asList("\t- Temperature: -5", "\t- Last Status: 200"), temperatureAndStatusRead());
        // Warmed to 31 before the update; the returned delay must fall between 6000 and 9000 ms
        // after the update's result.
        tag.temperature = 31;
        long display = update(tag, true);
        assertTrue("a warm tag's display is updated 7 s after the update: " + display, display > 6000 && display < 9000);

        TagJobs.Results deregister = new TagJobs.Results();
        TagJobs.service().setBridaViaStatusHandler(deregister);
        // Deregistering by address clears the tag, which then shows D with nothing after it.
        TagJobs.service().deregisterBridaVia(context, tag.address, deregister);
        assertEquals(BridaViaServiceStatus.Success, deregister.await(20));
        assertEquals("D ", tag.shows());
    }

    @Test
    public void oneBagTag() throws Exception {
        Tag tag = TagJobs.loggedIn("One Bag Tag");
        tag.temperature = -5;
        tag.lastStatus = 200;
        // This model registers by address and updates without it, the reverse of the first model.
        register(tag, true);
        assertEquals(Arrays.asList("\t- Temperature: -5", "\t- Last Status: 200"), temperatureAndStatusRead());
        update(tag, false);
    }

    @Test
    public void dsBridaVia() throws Exception {
        Tag tag = TagJobs.loggedIn("DS BRIDAVIA");
        // No temperature or last status is set on this model, so the log lines are not checked.
        register(tag, true);
        update(tag, true);
    }

    private void register(Tag tag, boolean byAddress) throws Exception {
        TagJobs.Results register = new TagJobs.Results();
        // Results is both status handler and callback, so the states and the final status land in
        // one object.
        TagJobs.service().setBridaViaStatusHandler(register);
        if (byAddress) {
            TagJobs.service().registerBridaVia(context, tag.address, "0074100200", register);
        } else {
            TagJobs.service().registerBridaVia(context, "0074100200", register);
        }
        assertEquals(BridaViaServiceStatus.Success, register.await(20));
        assertNotEquals("00000000-0000-0000-0000-000000000000", register.guid);
        assertEquals(SEQUENCE, register.states);
        // The tag shows R followed by the registered code.
        assertEquals("R 0074100200", tag.shows());
    }

    /** Updates the tag and waits for its display to be updated; returns how long that took after the result. */
    private long update(Tag tag, boolean byAddress) throws Exception {
        // The ticket data is signed through TagJobs first, and the signed string is what the
        // update call receives.
        String signed = TagJobs.signed(new IATATagData("0074100200", "BERG/ANNA", "BV7", "TRD"));
        TagJobs.Results update = new TagJobs.Results();
        TagJobs.service().setBridaViaStatusHandler(update);
        if (byAddress) {
            TagJobs.service().updateBridaViaSigned(context, signed, tag.address, update);
        } else {
            TagJobs.service().updateBridaViaSigned(context, signed, update);
        }
        assertEquals(BridaViaServiceStatus.Success, update.await(20));
        // The time is taken right after Success arrives, so the returned value measures how long
        // DisplayUpdated followed the result.
        long updated = System.currentTimeMillis();
        assertEquals(SEQUENCE, update.states);
        assertEquals("U 0074100200\nBERG/ANNA\nBV7\nTRD", tag.shows());
        // Waits until DisplayUpdated arrives, then checks that it is the first state after the
        // expected sequence.
        Jobs.waitFor(15, () -> update.states.contains(DisplayUpdated));
        assertEquals(DisplayUpdated, update.states.get(SEQUENCE.size()));
        // Every GATT client the tag's shadow device records must report closed, so no connection
        // outlives the job.
        assertTrue("every GATT client opened to the tag is closed",
                shadowOf(tag.device()).getBluetoothGatts().stream().allMatch(gatt -> shadowOf(gatt).isClosed()));
        return System.currentTimeMillis() - updated;
    }

    /** The temperature and last status the SDK read from the tag and reported in its log. */
    private static List<String> temperatureAndStatusRead() {
        // Keeps only the captured log lines for tag BridaViaSdk that start with the temperature or
        // last-status prefix, in logged order.
        return ShadowLog.getLogsForTag("BridaViaSdk").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("\t- Temperature") || msg.startsWith("\t- Last Status")).collect(Collectors.toList());
    }
}
