/*
 * Exercises the SDK's ticket-data calls on a tag: sign and preview, preview already signed data,
 * sign and write to a tag, and cancel pending register, deregister and update jobs. TagJobs
 * provides a logged-in service and a tag model in range. Tag.shows reports what the tag displays,
 * and TagJobs.Results collects statuses, states and previews for await. Signing only succeeds once
 * loadKeys has put keys in place.
 */
package com.valtabex.sdk.airline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.host.AppStart;
import com.bridavia.host.Tag;
import com.valtabex.sdk.airline.exception.NoKeysException;
import com.valtabex.sdk.airline.helpers.MessageSigner;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's preview, signing and cancel calls. */
@RunWith(RobolectricTestRunner.class)
public class BridaViaServiceTagsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signsWithTheLoadedKeysToPreviewAndUpdateAndPreviewsSignedData() throws Exception {
        Tag tag = TagJobs.loggedIn("One Bag Tag");
        BridaViaService service = TagJobs.service();
        IATATagData data = new IATATagData("0074000555", "BERG/\u00C5SE", "BV55", "SVG");
        // Before any keys are loaded, signing throws NoKeysException at the call rather than
        // reporting through the callback.
        assertThrows(NoKeysException.class, () -> service.signDataAndGetPreviewForBridaVia(data, new TagJobs.Results()));

        // loadKeys returns true, and from here the same data signs and previews with Success.
        assertTrue(TagJobs.loadKeys());
        TagJobs.Results preview = new TagJobs.Results();
        service.signDataAndGetPreviewForBridaVia(data, preview);
        assertEquals(BridaViaServiceStatus.Success, preview.await(10));
        // The preview bitmap is checked by size only: 240 wide here, and 120 high for the signed
        // preview below.
        assertEquals(240, preview.preview.getWidth());

        TagJobs.Results signedPreview = new TagJobs.Results();
        // MessageSigner signs the data's JSON directly, so this path previews data the service did
        // not sign itself.
        service.previewForBridaViaSigned(MessageSigner.signMessage(data.getJSON()), signedPreview);
        assertEquals(BridaViaServiceStatus.Success, signedPreview.await(10));
        assertEquals(120, signedPreview.preview.getHeight());

        TagJobs.Results update = new TagJobs.Results();
        // The update call returns true when it starts; its outcome arrives later through the
        // Results and is awaited.
        assertTrue(service.signDataAndUpdateBridaVia(context, data, update));
        assertEquals(BridaViaServiceStatus.Success, update.await(20));
        // The tag shows U followed by the four values given to IATATagData, one per line, with the
        // non-ASCII name passed through unchanged.
        assertEquals("U 0074000555\nBERG/\u00C5SE\nBV55\nSVG", tag.shows());

        service.logout();
        TagJobs.Results loggedOut = new TagJobs.Results();
        service.previewForBridaViaSigned(MessageSigner.signMessage(data.getJSON()), loggedOut);
        // After logout, previewing signed data reports Unauthorized through the callback instead
        // of throwing.
        assertEquals(BridaViaServiceStatus.Unauthorized, loggedOut.await(10));
    }

    @Test
    public void cancellingDropsThePendingOperationAndFreesTheScanner() throws Exception {
        // With null passed for the tag and Bluetooth switched on, each job below starts and is
        // then cancelled at once.
        TagJobs.loggedIn(null);
        AppStart.bluetoothOn();
        BridaViaService service = TagJobs.service();
        TagJobs.Results cancelled = new TagJobs.Results();
        // The same Results is also the status handler, so it records the state each cancel
        // reports.
        service.setBridaViaStatusHandler(cancelled);
        assertTrue(service.registerBridaVia(context, "0074000001", cancelled));
        service.cancelRegistration();
        assertTrue(service.deregisterBridaVia(context, cancelled));
        service.cancelDeregistration();
        assertTrue(service.updateBridaViaSigned(context, "a signed ticket", cancelled));
        service.cancelUpdate();
        // Each of the three cancels leaves the service Idle.
        assertEquals(Arrays.asList(BridaViaStatus.Idle, BridaViaStatus.Idle, BridaViaStatus.Idle), cancelled.states);

        // Once a tag is in range, a new registration succeeds, which shows the cancels freed the
        // scanner.
        Tag tag = TagJobs.tagInRange("BRIDAVIA");
        TagJobs.Results register = new TagJobs.Results();
        assertTrue(service.registerBridaVia(context, "0074000002", register));
        assertEquals(BridaViaServiceStatus.Success, register.await(20));
        assertEquals("R 0074000002", tag.shows());
        // None of the cancelled jobs delivered a result to its callback.
        assertEquals(Collections.emptyList(), cancelled.results);
    }
}
