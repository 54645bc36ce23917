/*
 * Registers a bag tag from one screen. The Connect button reads the barcode text and passes it to
 * the status fragment, which answers through registeringFinished, and the result fragment then
 * shows success or failure. When Bluetooth is off, the enable prompt runs first and
 * onActivityResult starts registration with the barcode text as it reads at that point. Both
 * fragments are looked up once in onCreate, so every later call depends on the layout holding
 * them.
 */
package com.bridavia.android.bridavia.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.activities.fragments.ConnectBridaViaStatusFragment;
import com.bridavia.android.bridavia.activities.fragments.RegisterCallResultFragment;
import com.bridavia.android.bridavia.utils.Utils;

/**
 * Adds a bag tag: registers the tag in range under the entered barcode, shows the result and, on
 * success, goes on to the completed step.
 */
public class ConnectBridaViaActivity extends AppCompatActivity implements ConnectBridaViaStatusFragment.OnFragmentInteractionListener {

    EditText barcode;
    ConnectBridaViaStatusFragment statusFragment;
    RegisterCallResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bag_tag);

        barcode = (EditText) findViewById(R.id.txtBarcode);
        // The casts require these fragment ids to hold these fragment classes; a fragment of
        // another type there throws ClassCastException when the screen is created.
        statusFragment = (ConnectBridaViaStatusFragment) getSupportFragmentManager().findFragmentById(R.id.fr_connect_status);
        resultFragment = (RegisterCallResultFragment) getSupportFragmentManager().findFragmentById(R.id.fr_connect_result);

        findViewById(R.id.btnConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration starts only with Bluetooth available. Otherwise the system enable
                // prompt is shown, and the flow resumes in onActivityResult.
                if (Utils.isBluetoothAvailable()) {
                    statusFragment.startRegistering(barcode.getText().toString());
                } else {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Utils.ENABLE_BT_REQ);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused or cancelled enable prompt does nothing, so the user has to press Connect
        // again.
        if (requestCode == Utils.ENABLE_BT_REQ && resultCode == Activity.RESULT_OK) {
            statusFragment.startRegistering(barcode.getText().toString());
        }
    }

    @Override
    public void registeringFinished(final boolean status) {
        // The result may arrive on a Bluetooth or timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultFragment.setupView(status, getString(status ? R.string.connect_bridavia_success : R.string.connect_bridavia_failed));
                // On failure the screen stays open and shows the failure text, so the user can try
                // again from here.
                if (status) {
                    Intent intent = new Intent(ConnectBridaViaActivity.this, StepCompletedActivity.class);
                    // The step travels as the enum constant's name string under the key "step",
                    // not as the enum value.
                    intent.putExtra("step", StepCompletedActivity.CompletedStepIndicator.BAGTAGREGISTRATION.name());
                    startActivity(intent);
                }
            }
        });
    }
}
