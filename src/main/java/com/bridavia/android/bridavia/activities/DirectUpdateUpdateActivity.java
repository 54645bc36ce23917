/*
 * Updates the tag's display with the signed flight data handed over by the login screen. It uses
 * its own BridaViaService instance and replaces it on each retry. The buttons stay hidden until
 * they apply: change user appears while the app waits for the device button, and retry appears
 * after an error or after DisplayUpdated. Errors are shown as alert dialogs. Destroying the screen
 * detaches it as status handler and cancels any running update.
 */
package com.bridavia.android.bridavia.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.valtabex.sdk.airline.BridaViaPayload;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServicePreviewCallback;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaServiceUpdateCallback;
import com.valtabex.sdk.airline.BridaViaStatus;
import com.valtabex.sdk.airline.BridaViaStatusHandler;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.BluetoothException;
import com.valtabex.sdk.airline.helpers.ArrayFormatter;

/**
 * Flow: loadPreviewImage requests a preview; a successful previewResult calls updateBridaViaDevice;
 * progress then arrives in bridaViaStatusUpdated and the outcome in updateResult. Both the preview
 * and update steps require a logged-in service.
 */
public class DirectUpdateUpdateActivity extends AppCompatActivity implements BridaViaServicePreviewCallback, BridaViaServiceUpdateCallback, BridaViaStatusHandler {

    TextView textViewInstruction;

    Button btnRetry;
    Button btnChangeUser;
    ImageView imageViewTag;

    /**
     * Taken from the "signediatadata" extra and may be null; it is also used to rebuild the link
     * for the change-user path.
     */
    private String signedIataData;
    /**
     * Replaced on retry; onDestroy acts only on the current instance.
     */
    private BridaViaService bridaViaService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directupdate_update);

        Intent intent = getIntent();
        signedIataData = intent.getStringExtra("signediatadata");

        textViewInstruction = (TextView) findViewById(R.id.textViewInstruction);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnChangeUser = (Button) findViewById(R.id.btnChangeUser);
        imageViewTag = (ImageView) findViewById(R.id.imageViewTag);

        // All three stay hidden until the flow reaches a point where they apply.
        btnRetry.setVisibility(View.INVISIBLE);
        btnChangeUser.setVisibility(View.INVISIBLE);
        imageViewTag.setVisibility(View.INVISIBLE);
        textViewInstruction.setText("Initialising");


        bridaViaService = new BridaViaService(this);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Button pressed", "RETRY'");
                btnRetry.setVisibility(View.INVISIBLE);
                btnChangeUser.setVisibility(View.INVISIBLE);
                imageViewTag.setVisibility(View.INVISIBLE);
                // A fresh service instance drops the state of the failed attempt, and the whole
                // flow restarts from the preview.
                bridaViaService = new BridaViaService(DirectUpdateUpdateActivity.this);
                loadPreviewImage();
            }
        });

        btnChangeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DirectUpdateLoginActivity.class);
                // The login screen takes the data from a link, as when the app is opened by one.
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("bridavia://directupdate?signediatadata=" + Uri.encode(signedIataData)));
                startActivity(intent);
            }
        });

        loadPreviewImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An update still running stops with the screen, and no status reaches it any more.
        bridaViaService.setBridaViaStatusHandler(null);
        bridaViaService.cancelUpdate();
    }

    public void loadPreviewImage() {
        textViewInstruction.setText("Loading image");
        // Checked first, because both the preview and the update need a logged-in service.
        if(!bridaViaService.isLoggedIn()){
            showAlertDialog("Error! Not logged in, not possible to update BridaVia device.");
            return;
        }
        // Null and empty data are both treated as unreadable.
        if(signedIataData != null && signedIataData.length() != 0)
            bridaViaService.previewForBridaViaSigned(signedIataData, this);
        else
            showAlertDialog("Flight information data could not be read. Please try again later.");
    }

    public void updateBridaViaDevice() {
        textViewInstruction.setText("Updating");

        if(!bridaViaService.isLoggedIn()){
            showAlertDialog("Error! Not logged in, not possible to update BridaVia device.");
            return;
        }

        // Only length is checked here; this method is reached from previewResult, after
        // loadPreviewImage has already rejected null data.
        if(signedIataData.length() == 0) {
            showAlertDialog("Flight information data could not be read. Please try again later.");
            return;
        }

        // A null default adapter means the device has no Bluetooth; a disabled adapter is
        // reported, and the system is not asked to turn it on.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null){
            showAlertDialog("Your device does not support Bluetooth.");
            return;
        }
        if(!mBluetoothAdapter.isEnabled()){
            showAlertDialog("Bluetooth is not enabled on your device");
            return;
        }

        Log.e("Update prepare", "Init status handler");
        // Attached before the update starts, so the earliest status changes arrive here.
        bridaViaService.setBridaViaStatusHandler(this);

        try {
            // The prompt and the change-user button appear before the update call, while the app
            // waits for the device button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewInstruction.setText("Press button on BRIDAVIA device");
                    textViewInstruction.setTextColor(Color.RED);
                    btnChangeUser.setVisibility(View.VISIBLE);
                }
            });

            // A false return means the SDK is busy; the update is cancelled. Each exception path
            // does the same with its own message.
            if(!bridaViaService.updateBridaViaSigned(this, signedIataData, this)) {
                Log.e("Update prepare", "Error! SDK gives a busy return message, could not start update");
                showAlertDialog("Error in communiction, please retry");
                bridaViaService.cancelUpdate();
            }
        } catch (AuthenticationException e) {
            showAlertDialog("Authentication error, please retry");
            bridaViaService.cancelUpdate();
        } catch (BluetoothException e) {
            showAlertDialog("Bluetooth error, please retry");
            bridaViaService.cancelUpdate();
        }

    }

    @Override
    public void previewResult(BridaViaServiceStatus status, Bitmap preview, String message) {
        Log.e("Load image", "Callback previewResult");
        // Three cases: success with a bitmap shows it and goes on to the update; success without a
        // bitmap alerts that the image is empty; any other status alerts with the status name.
        if (status == BridaViaServiceStatus.Success && preview != null) {
            imageViewTag.setVisibility(View.VISIBLE);
            imageViewTag.setImageBitmap(preview);
            Log.e("Load image", "Image loaded");
            updateBridaViaDevice();
        } else if(status == BridaViaServiceStatus.Success) {
            showAlertDialog("Preview error, image is empty. Please retry");
        } else {
            showAlertDialog("Error " + status +  "Please retry");
        }
    }

    @Override
    public void updateResult(BridaViaServiceStatus status, String message, BridaViaPayload payload) {
        // Success only logs the device id, with '-' between bytes; the visible success state comes
        // from DisplayUpdated in bridaViaStatusUpdated.
        if(status == BridaViaServiceStatus.Success) {
            Log.e("uID: ", String.format("%s", ArrayFormatter.toString(payload.getDeviceId(), '-')));
        } else {
            showAlertDialog(getServiceStatusMessage(status));
            // After a failure the instruction resets to black and retry is offered.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewInstruction.setText("An error occured");
                    textViewInstruction.setTextColor(Color.BLACK);
                    btnRetry.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void bridaViaStatusUpdated(final BridaViaStatus oldStatus, final BridaViaStatus newStatus) {
        // Unknown and Idle are ignored. Connecting shows "Connecting", DisplayUpdated has its own
        // message, and every other status shows "Updating".
        if(newStatus != BridaViaStatus.Unknown && newStatus != BridaViaStatus.Idle) {

            String statusMessage;

            if (newStatus == BridaViaStatus.Connecting){
                statusMessage = "Connecting";
            } else {
                statusMessage = "Updating";
            }

            // DisplayUpdated ends the flow: the handler is detached, so later statuses cannot
            // overwrite the message, and retry allows another update.
            if (newStatus == BridaViaStatus.DisplayUpdated) {
                bridaViaService.setBridaViaStatusHandler(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnRetry.setVisibility(View.VISIBLE);
                    }
                });
                statusMessage = "BRIDAVIA device has been updated";
            }

            final String finalStateMessage = statusMessage;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textViewInstruction.setText(finalStateMessage);
                    textViewInstruction.setTextColor(Color.BLACK);
                    // Once the device reports a tracked status, changing user is no longer
                    // offered.
                    btnChangeUser.setVisibility(View.INVISIBLE);
                }
            });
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

    /**
     * Maps a failure status to alert text; any status not listed falls through to "Failed
     * request".
     */
    private String getServiceStatusMessage(BridaViaServiceStatus status) {
        String message;

        switch(status) {
            case Success:
                message = "Success";
                break;
            case BadRequest:
                message = "Bad request";
                break;
            case Failed:
                message = "Failed";
                break;
            case NetworkError:
                message = "Network error";
                break;
            case ServerError:
                message = "Server error";
                break;
            case UnregisteredTag:
                message = "Unregistered tag";
                break;
            case InvalidData:
                message = "Invalid data";
                break;
            case Conflict:
                message = "BRIDAVIA registered to another account";
                break;
            case Unauthorized:
                message = "User is not authorized";
                break;
            default:
                message = "Failed request";
                break;
        }

        return message;
    }
}
