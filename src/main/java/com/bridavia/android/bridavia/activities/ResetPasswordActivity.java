/*
 * Lets the user request a password reset mail for an email address and shows the outcome in the
 * header text. A tap on the reset button checks the field, hands the address to the
 * BridaViaServiceInstance singleton with this activity as the callback, and shows a blocking
 * progress HUD. resetPasswordResult later updates the header and dismisses that HUD. The other
 * button opens LoginActivity on top of this screen.
 */
package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.valtabex.sdk.airline.BridaViaResetPasswordCallback;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.kaopiz.kprogresshud.KProgressHUD;

public class ResetPasswordActivity extends AppCompatActivity implements BridaViaResetPasswordCallback {

    EditText       email ;
    Button         resetButton ;
    Button          toLoginButton ;
    /**
     * Created for each request in resetPassword and dismissed in resetPasswordResult.
     */
    KProgressHUD hud ;
    TextView        header ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        email = (EditText) findViewById(R.id.txtRstPassEmail);
        resetButton = (Button) findViewById(R.id.btnDoResetPasswd) ;
        toLoginButton = (Button) findViewById(R.id.btnGoToLogin) ;
        header = (TextView) findViewById(R.id.tvResetPasswordDescr) ;

        // buttons
        toLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin() ;
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword() ;
            }
        });
    }

    private void gotoLogin()
    {
        startActivity(new Intent(this,LoginActivity.class));
    }

    private void resetPassword()
    {
        // Only an empty field is refused; any other text, including spaces, is sent to the service
        // unchanged.
        if (email.getText().toString().length() == 0)
        {
            header.setText(R.string.resetpassword_instruction_enter_email);
            header.setTextSize(18);
            header.setTextColor(Color.RED);
            return ;
        }

        // The HUD built next cannot be cancelled, which keeps the user from sending another
        // request until the callback dismisses it.
        BridaViaServiceInstance.getInstance().resetPassword(email.getText().toString(),this);

        // Show HUD
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.hud_please_wait))
                .setDetailsLabel(getString(R.string.hud_resetting_password))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

    }

    // Implementation of callbacks from BridaVia SDK

    @Override
    public void resetPasswordResult(BridaViaServiceStatus status, String errorString) {
        // On success the button is hidden and the field disabled, so no second request can be made
        // from this screen. On failure the service's error text is shown in red, and both controls
        // stay usable for a retry.
        if (status == BridaViaServiceStatus.Success)
        {
            header.setText(R.string.resetpassword_instruction_mail_sent);
            header.setTextSize(18);
            header.setTextColor(Color.BLACK);
            resetButton.setVisibility(View.INVISIBLE);
            email.setEnabled(false);
        }
        else
        {
            header.setText(errorString);
            header.setTextColor(Color.RED);
            header.setTextSize(18);
        }
        hud.dismiss();
    }

}
