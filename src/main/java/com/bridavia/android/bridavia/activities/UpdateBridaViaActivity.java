/*
 * Shows the selected trip's tag details and, on Send, asks the shared BridaViaService to write
 * either the signed ticket data or, for a test trip, a test update. A 61-frame arrow animation
 * plays until a result arrives. onCreate reads the trip and test flag from TripController, fills
 * the header through setupTrip or setupTestTrip (both ending in setupScreen), and registers for
 * tag status changes. The updateResult callback stops the animation, releases the frames and turns
 * the button into Done, whose next tap finishes the activity. onDestroy tears down the animation,
 * clears the selected trip and asks the service to cancel pending work.
 */
package com.bridavia.android.bridavia.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.bridavia.android.bridavia.controllers.TripController;
import com.bridavia.android.bridavia.datastorage.Carrier;
import com.bridavia.android.bridavia.datastorage.DataStorageController;
import com.bridavia.android.bridavia.datastorage.Trip;
import com.bridavia.android.bridavia.utils.Utils;
import com.valtabex.sdk.airline.BridaViaPayload;
import com.valtabex.sdk.airline.BridaViaService;
import com.valtabex.sdk.airline.BridaViaServiceStatus;
import com.valtabex.sdk.airline.BridaViaServiceUpdateCallback;
import com.valtabex.sdk.airline.BridaViaStatus;
import com.valtabex.sdk.airline.BridaViaStatusHandler;
import com.valtabex.sdk.airline.exception.AuthenticationException;
import com.valtabex.sdk.airline.exception.BluetoothException;


/**
 * Screen that shows one trip's bag tag and sends its ticket data to the tag through the shared
 * BridaViaService. The update result and tag status changes arrive as callbacks on this activity.
 */
public class UpdateBridaViaActivity extends AppCompatActivity implements BridaViaServiceUpdateCallback, BridaViaStatusHandler {

    private ImageView airlineLogo;
    private ImageView bridaviaIcon;
    private TextView bridaviaIdentifier;
    private TextView bridaviaIdentifierLabel;
    private Button sendButton;
    private ImageButton imageButton;

    private TextView statusIndicator;

    private Handler uiHandler;

    /**
     * Read from the REGISTERED extra and only passed on to StepCompletedActivity when a test trip
     * finishes verifying.
     */
    private boolean registered = false;
    /**
     * Set once a result has been shown; it turns the Send button's next tap into finish().
     */
    private boolean updateDone = false;

    /**
     * One slot per drawable update_arrow_0 through update_arrow_60; null before startAnimation and
     * after a result or onDestroy releases the frames.
     */
    private Bitmap[] animationFrames;

    private ImageView preview;

    private Carrier carrier;
    private Trip trip;
    private boolean isTestTrip;

    //last decoded animation frame
    public Bitmap tempImg;

    /**
     * Built in startAnimation and reused by every loadAnimationFrame call, so all frames decode as
     * RGB_565 at full size (inSampleSize 1).
     */
    BitmapFactory.Options mBitmapOptions;

    //whether the animation is running
    private boolean animate = false;

    //thread that advances the animation frames
    Thread animationThread;

    /**
     * Taken from BridaViaServiceInstance when the activity object is constructed; every tag call
     * and callback registration on this screen goes through it.
     */
    private BridaViaService _btService = BridaViaServiceInstance.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when the extra is absent.
        registered = getIntent().getBooleanExtra("REGISTERED", false);

        // The trip and test flag come from TripController's current selection, which onDestroy
        // clears again.
        this.trip = TripController.getInstance().getSelectedTrip();
        this.isTestTrip = TripController.getInstance().isSelectedTripTestTrip();
        setContentView(R.layout.activity_update_bag_tag);

        imageButton = (ImageButton) findViewById(R.id.ib_updatetag);
        airlineLogo = (ImageView) findViewById(R.id.iv_cell_documents_list_airlinelogo);
        bridaviaIcon = (ImageView) findViewById(R.id.iv_cell_documents_list_bagtagicon);
        bridaviaIdentifier = (TextView) findViewById(R.id.tv_cell_documents_list_btidentifer);
        bridaviaIdentifierLabel = (TextView) findViewById(R.id.tv_cell_documents_list_identifier);
        preview = (ImageView) findViewById(R.id.iv_updatetag_preview);
        sendButton = (Button) findViewById(R.id.btn_updatetag_send);

        statusIndicator = (TextView) findViewById(R.id.tv_updatetag_status);
        statusIndicator.setText(Html.fromHtml(getString(R.string.updatetag_please_tap_send_button)));

        // Registered here and cleared in onDestroy. Both callbacks switch to the UI thread before
        // touching views: bridaViaStatusUpdated with runOnUiThread, updateResult by posting.
        _btService.setBridaViaStatusHandler(this);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a result has been shown this button reads Done and only closes the screen.
                if (updateDone) {
                    finish();
                } else {
                    // A test trip calls testBridaVia instead of sending the selected ticket's
                    // data.
                    if (isTestTrip) {
                        updateBridaViaWithTestTrip();
                    } else {
                        updateBridaVia();
                    }
                    // Send is hidden while the animated image button shows, so a second tap cannot
                    // start another update until a result shows the button again.
                    sendButton.setVisibility(View.INVISIBLE);
                    imageButton.setVisibility(View.VISIBLE);

                    startAnimation();

                    statusIndicator.setText(Html.fromHtml(getString(R.string.updatetag_press_bridavia_button)));
                }
            }
        });

        // setupTrip and setupTestTrip must set carrier before setupScreen reads its foreground
        // colour.
        if (isTestTrip) {
            setupTestTrip();
        } else {
            setupTrip();
        }

        // The system enable dialog's answer comes back to onActivityResult under ENABLE_BT_REQ.
        if (!Utils.isBluetoothAvailable()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, Utils.ENABLE_BT_REQ);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth enable request is matched, and a cancel leaves the screen unchanged.
        if (requestCode == Utils.ENABLE_BT_REQ) {
            if (resultCode == RESULT_CANCELED) {
                //user cancelled
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Exceptions thrown at once are routed through updateResult as Failed, so the screen ends in
     * the same error state as a failure reported later.
     */
    private void updateBridaViaWithTestTrip() {
        try {
            // The result is delivered to this activity through updateResult.
            _btService.testBridaVia(getApplicationContext(), this);
        } catch (AuthenticationException e) {
            Log.e("AuthenticationException", "Error: " + e.getLocalizedMessage());
            updateResult(BridaViaServiceStatus.Failed, e.getLocalizedMessage(), null);
        } catch (BluetoothException e) {
            Log.e("BluetoothException", "Error: " + e.getLocalizedMessage());
            updateResult(BridaViaServiceStatus.Failed, e.getLocalizedMessage(), null);
        }
    }

    /**
     * Expects startAnimation to have run, since animationFrames and animationThread are dereferenced
     * without checks.
     */
    private void setUpdateSucceededToScreen() {
        // Assumes all 61 slots were filled by loadAnimationFrame.
        for (int i = 0; i <= 60; i++) {
            animationFrames[i].recycle();
        }
        // Clearing animate and interrupting ends the thread's sleep(60) with InterruptedException;
        // nulling uiHandler stops further frames from being posted.
        animate = false;
        animationThread.interrupt();
        // Clear variables
        uiHandler = null;
        animationFrames = null;
        animationThread = null;

            // Send returns labelled Done with updateDone set, so its next tap finishes the
            // activity.
            imageButton.setVisibility(View.INVISIBLE);
            updateDone = true;
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(R.string.button_done);
            statusIndicator.setText(Html.fromHtml(getString(R.string.bridavia_status_updated)));

    }

    /**
     * Same teardown as the success path; only the status text differs.
     */
    private void setUpdateFailedToScreen() {
        for (int i = 0; i <= 60; i++) {
            animationFrames[i].recycle();
        }
        animate = false;
        animationThread.interrupt();
        // Clear variables
        uiHandler = null;
        animationFrames = null;
        animationThread = null;

        imageButton.setVisibility(View.INVISIBLE);
        updateDone = true;
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.button_done);
        statusIndicator.setText(Html.fromHtml(getString(R.string.bridavia_status_error)));

    }

    private void startAnimation() {

        // The first pass uses inJustDecodeBounds, which reads frame 0's dimensions without
        // allocating pixels; the flag is then cleared so the frame loads below decode real
        // bitmaps.
        mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inJustDecodeBounds = true;
        mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        mBitmapOptions.inBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.update_arrow_0,
                mBitmapOptions);

        mBitmapOptions.inJustDecodeBounds = false;
        mBitmapOptions.inSampleSize = 1;

        // 61 slots; every loop over them uses the inclusive bound 60 to match.
        animationFrames = new Bitmap[61];
        animate = true;


        for (int i = 0; i <= 60; i++) {
            loadAnimationFrame(i);
        }

        // Frame 0 is shown at once, which is why frameIndex starts at 1.
        imageButton.setImageBitmap(animationFrames[0]);


        uiHandler = new Handler();

        animationThread = new Thread() {


            @Override
            public void run() {

                try {

                    // One frame is posted every 60 ms. frameIndex runs 1..60 and then wraps to 0,
                    // so one full cycle of 61 frames takes 61 × 60 = 3660 ms.
                    while (animate) {

                        sleep(60);
                        // Example: after frame 60 is shown frameIndex becomes 61, the next check
                        // resets it to 0, and frame 0 is shown on the following tick.
                        if (frameIndex <= 60) {
                            showAnimationFrame(frameIndex);
                            frameIndex = frameIndex + 1;
                        }

                        if (frameIndex > 60)
                            frameIndex = 0;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        };
        //raise thread priority for a smoother animation
        animationThread.setPriority(8);
        animationThread.start();

    }

    /**
     * Next frame to show; kept as a field so the anonymous thread can update it.
     */
    int frameIndex = 1;

    private void loadAnimationFrame(int i) {

        try {

            // Names are built at runtime, e.g. i = 7 gives update_arrow_7, and resolved to a
            // drawable id by name.
            String frameName = "update_arrow_" + i;

            // getIdentifier returns 0 when no drawable has that name.
            int frameId = getApplicationContext().getResources().getIdentifier(frameName, "drawable", this.getPackageName());

            if (tempImg != null)
                tempImg = null;

            // Decoded with the shared mBitmapOptions and kept in tempImg as well as in the slot.
            tempImg = BitmapFactory.decodeResource(
                    getResources(), frameId,
                    mBitmapOptions);

            animationFrames[i] = tempImg;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the animation thread. The view change is posted to uiHandler, which was created
     * on the UI thread; once a result has cleared it, nothing is posted. Exceptions from a null or
     * recycled frame are swallowed.
     */
    public void showAnimationFrame(final int cnt) {

        // Copied to a local first, since a result on the UI thread may null the field between the
        // check and the post.
        Handler handler = uiHandler;
        if (handler != null) handler.post(new Runnable() {


            @Override
            public void run() {

                try {

                    //# UI Modifications here
                    imageButton.setImageBitmap(animationFrames[cnt]);

                } catch (Exception e) {
                    // ignored
                }

            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Guarded, because onDestroy may run with no animation started or after a result has
        // already released the frames.
        if (animationFrames != null) {
            for (int i = 0; i <= 60; i++) {
                if (animationFrames[i] != null)
                    animationFrames[i].recycle();

            }
        }
        if (animationThread != null)
            animationThread.interrupt();
        animate = false;

        uiHandler = null;
        animationFrames = null;
        animationThread = null;


        // Clears the shared selection read in onCreate so it does not outlive this screen.
        TripController.getInstance().setSelectedTrip(null);

        // Removing the status handler first stops further bridaViaStatusUpdated calls; the three
        // cancels then ask the shared service to stop any registration, deregistration or update
        // still running.
        _btService.setBridaViaStatusHandler(null);
        _btService.cancelRegistration();
        _btService.cancelDeregistration();
        _btService.cancelUpdate();

    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void setupTestTrip() {
        this.carrier = TripController.getInstance().getTestCarrier();
        airlineLogo.setImageResource(R.drawable.ic_bridavia_list_bg);
        preview.setImageResource(R.drawable.bagtagexample);
        bridaviaIdentifierLabel.setText(R.string.updatetag_testtrip_identifier);
        setupScreen();
    }

    private void setupTrip() {
        // Looked up through DataStorageController by the trip's carrier id.
        this.carrier = DataStorageController.getInstance().getCarrier(this.trip.getCarrierId());
        // A carrier without image bytes falls back to the generic list background.
        if (this.carrier.getImage() == null) {
            airlineLogo.setImageResource(R.drawable.ic_bridavia_list_bg);
        } else {
            airlineLogo.setImageBitmap(byteArrayToBitmap(this.carrier.getImage()));
        }
        // The ticket's image bytes become the tag preview.
        preview.setImageBitmap(byteArrayToBitmap(this.trip.getTicket().getImage()));
        bridaviaIdentifierLabel.setText(R.string.updatetag_trip_identifier);
        setupScreen();
    }

    private void setupScreen() {

        bridaviaIcon.setImageResource(R.drawable.bridavia_icon);
        // The stored colour has no leading #, e.g. "FF0000" becomes "#FF0000"; Color.parseColor
        // throws IllegalArgumentException on text it cannot parse.
        String colorHex = "#" + this.carrier.getForegroundColor();
        bridaviaIcon.setColorFilter(Color.parseColor(colorHex));
        // Test trips also read the licence plate through trip, so trip must be non-null in both
        // modes.
        bridaviaIdentifier.setText(trip.getTicket().getLicensePlate());
    }

    private void updateBridaVia() {
        try {
            // The result is delivered to this activity through updateResult.
            _btService.updateBridaViaSigned(getApplicationContext(), TripController.getInstance().getSelectedTrip().getTicket().getData(), this);
        } catch (AuthenticationException e) {
            Log.e("AuthenticationException", "Error: " + e.getLocalizedMessage());
            updateResult(BridaViaServiceStatus.Failed, e.getLocalizedMessage(), null);
        } catch (BluetoothException e) {
            Log.e("BluetoothException", "Error: " + e.getLocalizedMessage());
            updateResult(BridaViaServiceStatus.Failed, e.getLocalizedMessage(), null);
        }
    }

    private Bitmap byteArrayToBitmap(byte[] input) {

        // Returns null if the bytes are not a decodable image; input must be non-null because its
        // length is read.
        return BitmapFactory.decodeByteArray(input, 0, input.length);
    }

    @Override
    public void updateResult(final BridaViaServiceStatus status, String message, BridaViaPayload bridaViaPayload) {
        // Posted, so a failure reported during the Send tap shows after the tap has started the
        // animation.
        statusIndicator.post(new Runnable()
        {
            @Override
            public void run()
            {

                // Any status other than Success, including Failed from the catch blocks, takes the
                // error path.
                if (status == BridaViaServiceStatus.Success) {
                    setUpdateSucceededToScreen();
                } else {
                    setUpdateFailedToScreen();
                }
            }
        });

    }


    @Override
    public void bridaViaStatusUpdated(final BridaViaStatus oldStatus, final BridaViaStatus newStatus) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Only for a test trip, a move from Verifying to Idle opens StepCompletedActivity
                // in a new task that replaces the current one and passes the REGISTERED flag on.
                if (oldStatus == BridaViaStatus.Verifying  && newStatus == BridaViaStatus.Idle && isTestTrip){
                    Intent intent = new Intent(UpdateBridaViaActivity.this, StepCompletedActivity.class);
                    intent.putExtra("step", StepCompletedActivity.CompletedStepIndicator.REGISTRATIONCOMPLETE.name());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("REGISTERED", registered);
                    startActivity(intent);
                }

                // Connected changes only the status text; the animation keeps running until
                // updateResult.
                if (newStatus == BridaViaStatus.Connected) {
                    statusIndicator.setText(Html.fromHtml(getString(R.string.bridavia_status_updating)));
                }
            }
        });
    }

}
