/*
 * Checks the reset-password screen, reached from the login screen's Forgot password? button. A
 * known email leads to the mail-sent instruction and a mail with a reset link. An empty email
 * turns the instruction red.
 */
package com.bridavia.android.bridavia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bridavia.android.bridavia.Jobs;
import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.Steps;
import com.bridavia.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    /** Opens the reset screen as a user does: Forgot password? on the login screen. */
    private static Activity openReset() throws Exception {
        Activity login = Steps.launch();
        login.findViewById(R.id.btnForgotPassword).performClick();
        // The login screen starts the reset screen, which Jobs.next returns.
        return Jobs.next(login, 1);
    }

    @Test
    public void knownEmailGetsTheResetMail() throws Exception {
        Backend backend = Backend.start();
        backend.addAccount("anna@example.com", "secret1", "Anna", "Berg");
        Activity reset = openReset();
        TextView header = (TextView) reset.findViewById(R.id.tvResetPasswordDescr);

        Steps.type(reset, R.id.txtRstPassEmail, "anna@example.com");
        reset.findViewById(R.id.btnDoResetPasswd).performClick();

        // The instruction changes only after the backend answers, so it is polled.
        Jobs.waitFor(10, () -> header.getText().toString().equals(reset.getString(R.string.resetpassword_instruction_mail_sent)));
        assertTrue(backend.lastMailTo("anna@example.com").contains("https://customerapp-api.example/androidlink?key="));
    }

    @Test
    public void emptyEmailTurnsTheInstructionRed() throws Exception {
        Activity reset = openReset();
        TextView header = (TextView) reset.findViewById(R.id.tvResetPasswordDescr);

        // The email field is never typed into, so it is empty when the button is pressed.
        reset.findViewById(R.id.btnDoResetPasswd).performClick();

        assertEquals(reset.getString(R.string.resetpassword_instruction_enter_email), header.getText().toString());
        // 0xffff0000 is opaque red in ARGB.
        assertEquals(0xffff0000, header.getCurrentTextColor());
    }
}
