/*
 * Handles a verification link opened with ACTION_VIEW. It takes validationkey and email from the
 * link's query, checks both and shows the email. On Verify it sends the key to the shared BridaVia
 * service behind a non-cancellable progress overlay. The service answers through
 * verifyAccountResult, which either shows the error message or opens LoginActivity as a fresh
 * task.
 */
package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaVerifyAccountCallback;
import com.valtabex.sdk.airline.helpers.LH;
import com.kaopiz.kprogresshud.KProgressHUD;

public class VerifyAccountActivity extends AppCompatActivity implements BridaViaVerifyAccountCallback {

    String validationkey;
    String email;
    TextView emailTextView;
    Button verifyButton;
    Button cancelButton;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account);


        Intent intent = getIntent();
        String action = intent.getAction();
        // Only a VIEW intent carries the link; when started any other way both fields stay null
        // and the check below shows the validationkey error.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            LH.d(data.getLastPathSegment());
            LH.d(data.getPath());
            LH.d(data.getQueryParameterNames().toString());
            // getQueryParameter decodes the value and returns null when the parameter is missing.
            validationkey = data.getQueryParameter("validationkey");
            email = data.getQueryParameter("email");
            LH.d(email);

        }

        // Only the first failing check is reported; the screen still loads and Verify stays usable
        // after the alert.
        if (TextUtils.isEmpty(validationkey)) {
            showAlertDialog("Invalid validationkey");
        } else if (!isValidEmail(email)) {
            showAlertDialog("Invalid email");
        }

        emailTextView = (TextView) findViewById(R.id.lblEmailAddress);
        emailTextView.setText(this.email);

        verifyButton = (Button) findViewById(R.id.btnVerifyEmail);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyEmailButtonClicked();
            }
        });

        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonClicked();
            }
        });
    }


    private static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void verifyEmailButtonClicked() {

        // The user cannot cancel the overlay; verifyAccountResult dismisses it.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.hud_please_wait))
                .setDetailsLabel("Verifying email")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();

        // The outcome comes back on verifyAccountResult, with this activity as the callback.
        BridaViaServiceInstance.getInstance(this).verifyAccount(validationkey, this);
    }

    private void cancelButtonClicked() {
        // Opens SplashActivity on top without finishing this screen.
        startActivity(new Intent(this, SplashActivity.class));

    }

    @Override
    public void verifyAccountResult(BridaViaServiceStatus status, String message) {
        // hud is set in verifyEmailButtonClicked, so this callback expects a Verify tap to have
        // come first.
        hud.dismiss();
        if (status != BridaViaServiceStatus.Success) {
            showAlertDialog(message);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK removes this activity and the rest of the task, so Back
            // cannot return to verification.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertdialog_error);
        builder.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

}
