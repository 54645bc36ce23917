/*
 * Login screen reached through a link that carries signed flight data in the "signediatadata"
 * query parameter. Pressing the button shows a blocking progress indicator and logs in through the
 * shared service instance, with this activity as the callback. On success it clears stored data
 * when the stored account differs from the entered user name. It then hands the flight data to
 * DirectUpdateUpdateActivity and closes. A touch outside the focused text field hides the
 * keyboard.
 */
package com.bridavia.android.bridavia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.AccountController;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.android.bridavia.datastorage.DataStorageController;
import com.valtabex.sdk.airline.BridaViaServiceLoginCallback;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.kaopiz.kprogresshud.KProgressHUD;

public class DirectUpdateLoginActivity extends AppCompatActivity implements BridaViaServiceLoginCallback {

    Button btnLogin;
    EditText txtUsername;
    EditText txtPassword;
    /**
     * Null until read from a VIEW intent; it is passed on to the update screen unchanged.
     */
    String signedIataData;
    /**
     * Created on each button press; loginResult dismisses it, so loginResult expects a press to
     * have come first.
     */
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directupdate_login);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtUsername = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancellable, so the indicator stays up until loginResult dismisses it.
                hud = KProgressHUD.create(DirectUpdateLoginActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel(getString(R.string.hud_please_wait))
                        .setDetailsLabel(getString(R.string.hud_logging_in))
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();

                BridaViaServiceInstance.getInstance(DirectUpdateLoginActivity.this).login(txtUsername.getText().toString(), txtPassword.getText().toString(), DirectUpdateLoginActivity.this);
            }
        });

        Intent rxIntent = getIntent();
        // Only a VIEW intent carries the data. In any other case the login button is hidden, so no
        // login can start without flight data.
        if (Intent.ACTION_VIEW.equals(rxIntent.getAction())) {
            Uri targetUrl = rxIntent.getData();
            // If the link lacks the parameter this is null; the update screen then reports the
            // data as unreadable.
            signedIataData = targetUrl.getQueryParameter("signediatadata");
        }
        else {
            showAlertDialog("Flight information data could not be read. Please try again later.");
            btnLogin.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a finger-down outside the focused field's on-screen rectangle, focus is cleared and
        // the keyboard hidden. Raw coordinates and the global rectangle are both in screen space.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch still reaches its target.
        return super.dispatchTouchEvent(event );
    }

    @Override
    public void loginResult(BridaViaServiceStatus status) {
        hud.dismiss();
        if(status == BridaViaServiceStatus.Success) {
            String existingAccount = AccountController.getInstance().getEmail();
            //delete stored data if no account is known or a different account logged in
            if(existingAccount == null || !existingAccount.equalsIgnoreCase(txtUsername.getText().toString()))
            {
                DataStorageController.getInstance().deleteAllData();
                AccountController.getInstance().retrieveAccount(null);
            }

            Intent intent = new Intent(this, DirectUpdateUpdateActivity.class);
            intent.putExtra("signediatadata", signedIataData);
            startActivity(intent);
            // Finishing keeps the login screen off the back stack.
            finish();
        }
        else {
            // The screen stays open for another attempt.
            Toast.makeText(this, getString(R.string.login_login_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void showAlertDialog(String message)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.alertdialog_error);
        alert.setMessage(message);
        alert.setPositiveButton("OK", null);
        alert.show();
    }
}
