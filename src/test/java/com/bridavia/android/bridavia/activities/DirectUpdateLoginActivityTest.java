/*
 * Follows a direct-update link from end to end. A link carrying signed IATA tag data opens the
 * login screen, and logging in leads to the update screen. At the prompt, Change user reopens the
 * login with the same signed data. A tag brought into range afterwards receives the data, while
 * the screen shows a preview image and the finished instruction.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.host.AppStart;
import com.bridavia.host.Tag;
import com.valtabex.sdk.airline.IATATagData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectUpdateLoginActivityTest {

    @Test
    public void aLinkWithSignedDataLogsInShowsThePreviewAndUpdatesTheTag() throws Exception {
        TagJobs.loggedIn(null);
        AppStart.bluetoothOn();
        // Logging out means the link lands on a login that must succeed before the update can
        // start.
        TagJobs.service().logout();
        String signed = TagJobs.signed(new IATATagData("0074000777", "BERG/ANNA", "BV321", "BGO"));
        // The signed payload is URI-encoded into the query so that it comes back unchanged as the
        // signediatadata parameter, which the reopened login is later checked against.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bridavia://directupdate?signediatadata=" + Uri.encode(signed)));
        Activity login = Robolectric.buildActivity(DirectUpdateLoginActivity.class, link).setup().get();

        ((EditText) login.findViewById(R.id.txtUserName)).setText(TagJobs.EMAIL);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(TagJobs.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Activity update = Jobs.next(login, 10);

        // At the press-button prompt, Change user opens the login with the same data; Back returns.
        View changeUser = update.findViewById(R.id.btnChangeUser);
        Jobs.waitFor(10, () -> changeUser.getVisibility() == View.VISIBLE);
        changeUser.performClick();
        // The reopened login is a second DirectUpdateLoginActivity, and it must carry the same
        // signed data so a different user can still update the tag.
        DirectUpdateLoginActivity again = (DirectUpdateLoginActivity) Jobs.next(update, 1);
        assertEquals(View.VISIBLE, again.btnLogin.getVisibility());
        assertEquals(signed, again.signedIataData);
        // Finishing the second login leaves the first update screen, which keeps waiting for a
        // tag.
        again.finish();

        // The tag only comes into range after the prompt, so the update must wait for it rather
        // than fail.
        Tag tag = TagJobs.tagInRange("BRIDAVIA");
        ImageView preview = update.findViewById(R.id.imageViewTag);
        TextView instruction = update.findViewById(R.id.textViewInstruction);
        Jobs.waitFor(30, () -> "BRIDAVIA device has been updated".equals(instruction.getText().toString()));
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Checks that the preview is a real image of fixed width, not just a visible empty view.
        assertEquals(240, preview.getDrawable().getIntrinsicWidth());
        // The tag text starts with a U line holding the barcode, followed by the name, flight and
        // airport from the IATA data, one per line. startsWith allows trailing content, and the
        // message argument prints the actual text if the check fails.
        assertTrue(tag.shows(), tag.shows().startsWith("U 0074000777\nBERG/ANNA\nBV321\nBGO"));
    }
}
