/*
 * Checks the My bag tags list and deregistration with a simulated tag. The first test shows that
 * an account with no tags lists a placeholder row that ignores a far swipe. After a tag is
 * registered and the app is reopened through the splash screen, the row shows the tag's serial,
 * and a far swipe opens DeregisterActivity. The second test registers a tag, opens
 * DeregisterActivity directly, and checks that the tag is cleared and the screen closes. swipe()
 * builds the touch gesture by hand from MotionEvents.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.TagJobs;
import com.bridavia.host.Tag;
import com.valtabex.sdk.airline.BridaViaServiceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBagTagsActivityTest {

    @Test
    public void listsTheAccountsTagsByTheirSerialAndAFarSwipeOpensDeregister() throws Exception {
        Tag tag = TagJobs.loggedIn("BRIDAVIA");
        Activity myBagTags = Jobs.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 1);
        ListView list = myBagTags.findViewById(R.id.fr_mybagtags_list);
        Jobs.waitFor(10, () -> list.getChildCount() == 1);
        assertEquals(myBagTags.getString(R.string.no_registred_devices1), rowText(list, R.id.tv_cell_bridavia_list_identifier));
        swipe(list, 0.8f);
        // The placeholder row is not a tag, so the swipe must start nothing.
        assertEquals(null, shadowOf(myBagTags).peekNextStartedActivity());

        TagJobs.Results register = new TagJobs.Results();
        // Registration goes through the service directly rather than the UI; Results collects the
        // status for await.
        TagJobs.service().registerBridaVia(myBagTags.getApplicationContext(), "0074123456", register);
        assertEquals(BridaViaServiceStatus.Success, register.await(20));
        // A fresh splash launch is used so the new list includes the tag that was just registered.
        myBagTags = Jobs.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 1);
        ListView tags = myBagTags.findViewById(R.id.fr_mybagtags_list);
        // The serial is the first seven bytes of the tag's uid, each as two uppercase hex digits
        // joined by dashes; for example 4, 26, 0, 0, 0, 0, 171 gives 04-1A-00-00-00-00-AB.
        String serial = String.format("%02X-%02X-%02X-%02X-%02X-%02X-%02X", tag.uid[0], tag.uid[1], tag.uid[2], tag.uid[3], tag.uid[4], tag.uid[5], tag.uid[6]);
        Jobs.waitFor(10, () -> tags.getChildCount() == 1 && serial.equals(rowText(tags, R.id.tv_cell_bridavia_list_btidentifer)));

        swipe(tags, 0.8f);
        // On a real tag row, the same swipe opens the deregister screen.
        assertTrue(Jobs.next(myBagTags, 1) instanceof DeregisterActivity);
    }

    @Test
    public void deregisterRemovesTheTagInRangeAndCloses() throws Exception {
        Tag tag = TagJobs.loggedIn("BRIDAVIA");
        TagJobs.Results register = new TagJobs.Results();
        TagJobs.service().registerBridaVia(RuntimeEnvironment.getApplication(), "0074123456", register);
        assertEquals(BridaViaServiceStatus.Success, register.await(20));

        Activity deregister = Robolectric.buildActivity(DeregisterActivity.class).setup().get();
        TextView status = deregister.findViewById(R.id.tv_deregbt_status);
        // The status resource holds HTML, so it is compared as the plain text that Html.fromHtml
        // renders.
        String removed = Html.fromHtml(deregister.getString(R.string.bridavia_remove_status_is_removed)).toString();
        Jobs.waitFor(20, () -> removed.equals(status.getText().toString()));
        // After deregistration the tag shows D with nothing after it.
        assertEquals("D ", tag.shows());
        // The screen finishes on its own once this time has passed.
        TagJobs.pass(3000);
        assertTrue(deregister.isFinishing());
    }

    private static String rowText(ListView list, int id) {
        // Reads the first child only; callers first wait until the list has exactly one child.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Drags the first row sideways by the given share of its width. */
    private static void swipe(ListView list, float share) {
        View row = list.getChildAt(0);
        // Every touch runs along the row's vertical middle and starts 5 px from the left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // All events share one down time, which ties them into a single gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves cover the distance in equal quarters, 10 ms apart; with a 1000 px row and
            // share 0.8 they land at x = 205, 405, 605 and 805.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 5 + row.getWidth() * share * step / 4, y, 0));
        }
        // The lift ends at the full share, here 805, 50 ms after the touch began.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5 + row.getWidth() * share, y, 0));
    }
}
