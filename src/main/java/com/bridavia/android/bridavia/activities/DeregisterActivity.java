/*
 * Removes the tag's registration through the shared service instance. When Bluetooth is available,
 * onCreate starts the removal at once. Otherwise it asks the system to turn Bluetooth on and
 * starts only after onActivityResult reports RESULT_OK. Status transitions change the single
 * status text: Connected shows progress, and Verifying to Idle shows removal and then closes the
 * screen. A failure reported to deregistrationResult shows an error text. Destroying the screen
 * detaches it from the service and cancels any pending service operation.
 */
package com.bridavia.android.bridavia.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.android.bridavia.utils.Utils;
import com.valtabex.sdk.airline.BridaViaPayload;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceDeregistrationCallback;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaStatus;
import com.valtabex.sdk.airline.BridaViaStatusHandler;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.BluetoothException;
import com.valtabex.sdk.airline.helpers.LH;

/**
 * Removes the tag registration. The activity is its own status handler and its own deregistration
 * callback, so progress arrives in bridaViaStatusUpdated and failure arrives in
 * deregistrationResult.
 */
public class DeregisterActivity extends NavBaseActivity implements BridaViaStatusHandler, BridaViaServiceDeregistrationCallback {
    /**
     * The one text view for every phase; updates coming from service callbacks reach it through
     * runOnUiThread.
     */
    TextView statusIndicator;

    Handler transitionHandler;

    /**
     * Obtained from BridaViaServiceInstance rather than created here. onDestroy therefore detaches
     * this activity as handler, so no updates reach a finished screen.
     */
    private BridaViaService _service = BridaViaServiceInstance.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transitionHandler = new Handler();

        // No layout is set in this class, so this lookup depends on super.onCreate having set one.
        statusIndicator = (TextView) findViewById(R.id.tv_deregbt_status);
        statusIndicator.setText(Html.fromHtml(getString(R.string.bridavia_status_press_bridavia_button)));

        if (Utils.isBluetoothAvailable()) {
            startDeregistering();
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, Utils.ENABLE_BT_REQ);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Utils.ENABLE_BT_REQ) {
            // Only RESULT_OK starts the removal; if the user refuses Bluetooth, the screen keeps
            // its initial prompt and nothing runs.
            if (resultCode == Activity.RESULT_OK) {
                startDeregistering();
            }
        }
    }

    public void startDeregistering() {
        // The handler is attached before deregisterBridaVia so the earliest status changes are not
        // missed.
        _service.setBridaViaStatusHandler(this);
        try {
            _service.deregisterBridaVia(getApplicationContext(), this);
        } catch (AuthenticationException e) {
            // A deregistration that cannot start is shown as failed.
            Log.e("AuthenticationException", "Error: " + e.getLocalizedMessage());
            deregistrationResult(BridaViaServiceStatus.Failed, null, null);
        } catch (BluetoothException e) {
            Log.e("BluetoothException", "Error: " + e.getLocalizedMessage());
            deregistrationResult(BridaViaServiceStatus.Failed, null, null);
        }
    }

    @Override
    public void bridaViaStatusUpdated(final BridaViaStatus oldStatus, final BridaViaStatus newStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LH.w("Oldstate: " + oldStatus.name() + " NewState: " + newStatus.name());

                // Removal is recognised only by this exact transition; for example, Connecting to
                // Idle matches neither check and changes nothing.
                if (oldStatus == BridaViaStatus.Verifying && newStatus == BridaViaStatus.Idle) {
                    statusIndicator.setText(Html.fromHtml(getString(R.string.bridavia_remove_status_is_removed)));

                    // This local Handler shadows the field of the same name.
                    Handler transitionHandler = new Handler();
                    // The removed message stays visible for 3000 ms before the activity finishes
                    // itself.
                    transitionHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DeregisterActivity.this.finish();
                        }
                    }, 3000);
                }

                // Other states leave the text as it was.
                if (newStatus == BridaViaStatus.Connected) {
                    statusIndicator.setText(Html.fromHtml(getString(R.string.bridavia_remove_status_in_progress)));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Because the service instance is shared, all three cancel calls are made, not just the
        // deregistration one.
        _service.setBridaViaStatusHandler(null);
        _service.cancelRegistration();
        _service.cancelDeregistration();
        _service.cancelUpdate();
    }

    @Override
    public void deregistrationResult(BridaViaServiceStatus status, String title, BridaViaPayload payload) {
        // This is also reached with a null title and payload from the exception paths in
        // startDeregistering.
        LH.d("Service result: " + status.name());

        // Only Failed changes the screen; success is shown through the Verifying to Idle status
        // transition instead.
        if (status == BridaViaServiceStatus.Failed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusIndicator.setText(Html.fromHtml(getString(R.string.bridavia_status_error)));
                }
            });
        }
    }
}
