/*
 * Logs a user in, or creates an account, from one form, and blocks input with a spinner while the
 * backend call runs. Login goes through the shared service instance and returns in loginResult.
 * Account creation goes through AccountController and returns in accountRegistered. Each button
 * sets hud before its call and each result dismisses it, so a result is expected only after a
 * click on this screen. After a successful login the account fetch is started and the screen moves
 * on without waiting for it.
 */
package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.AccountController;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.valtabex.sdk.airline.BridaViaServiceLoginCallback;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Logs in with email and password, or creates an account with the name fields filled in as well.
 * Both end on My bag tags; a new account passes the account step screen first.
 */
public class LoginActivity extends AppCompatActivity implements BridaViaServiceLoginCallback, AccountController.AccountCallback {

    EditText txtUsername;
    EditText txtPassword;
    EditText txtFirstName;
    EditText txtLastName;
    /**
     * Holds only the spinner of the latest request, because every showHud call replaces it;
     * dismiss acts on that newest one.
     */
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtUsername = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHud(R.string.hud_logging_in);
                BridaViaServiceInstance.getInstance().login(txtUsername.getText().toString(), txtPassword.getText().toString(), LoginActivity.this);
            }
        });
        findViewById(R.id.btnCreateAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHud(R.string.hud_creating_account);
                // Account creation reuses the login username and password fields and adds the two
                // name fields.
                AccountController.getInstance().registerAccountWithDetails(txtFirstName.getText().toString(), txtLastName.getText().toString(),
                        txtUsername.getText().toString(), txtPassword.getText().toString(), LoginActivity.this);
            }
        });
        findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
            }
        });
    }

    /**
     * The spinner is not cancellable, so the screen stays blocked until a result callback calls
     * dismiss.
     */
    private void showHud(int details) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.hud_please_wait))
                .setDetailsLabel(getString(details))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    @Override
    public void loginResult(BridaViaServiceStatus status) {
        hud.dismiss();
        if (status == BridaViaServiceStatus.Success) {
            // The account fetch reports back to this activity, whose accountReceived is empty, and
            // the activity finishes right after, so nothing here acts on that result.
            AccountController.getInstance().retrieveAccount(this);
            startActivity(new Intent(this, MyBagTagsActivity.class));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.login_login_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void accountRegistered(boolean success, @Nullable String errorMessage) {
        hud.dismiss();
        if (success) {
            // A new account goes to the account-step screen, not straight to My bag tags. The step
            // is passed as the enum name under "step".
            Intent intent = new Intent(this, RegisterStepCompletedActivity.class);
            intent.putExtra("step", RegisterStepCompletedActivity.CompletedStepIndicator.ACCOUNTREGISTRATION.name());
            startActivity(intent);
            finish();
        } else {
            // The message comes from AccountController and is marked @Nullable.
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void accountReceived(boolean fromStorage, @Nullable String errorMessage) {
    }

    @Override
    public void accountUpdated(boolean success, @Nullable String errorMessage) {
    }
}
