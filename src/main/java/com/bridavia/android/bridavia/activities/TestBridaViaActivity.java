/*
 * Lists trips through DocumentsViewListFragment under a tip text and handles the fragment's
 * callbacks. A tapped trip is stored as the selection in the TripController singleton, and then
 * UpdateBridaViaActivity starts with the REGISTERED flag that arrived in this screen's intent.
 * Destroying the screen clears that selection. Back shows a confirmation dialog whose message and
 * OK action depend on REGISTERED.
 */
package com.bridavia.android.bridavia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.activities.fragments.DocumentsViewListFragment;
import com.bridavia.android.bridavia.controllers.TripController;
import com.bridavia.android.bridavia.datastorage.Trip;

/**
 * Lists trips through the fragment. Picking one opens UpdateBridaViaActivity.
 */
public class TestBridaViaActivity extends AppCompatActivity  implements DocumentsViewListFragment.DocumentsViewListListener {

    DocumentsViewListFragment docListFragment ;

    TextView instructionsTextView ;
    /**
     * False when the intent has no REGISTERED extra. It chooses the Back behaviour and is passed
     * along on each trip tap.
     */
    boolean  registered ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_bag_tag);
        instructionsTextView = (TextView) findViewById(R.id.tv_testbt_instructions) ;
        this.registered = getIntent().getBooleanExtra("REGISTERED", false);
        // Taken from the inflated layout rather than created in code, so activity_test_bag_tag
        // must declare this fragment id.
        docListFragment = (DocumentsViewListFragment)getSupportFragmentManager().findFragmentById(R.id.fr_doclist_testbt) ;
        instructionsTextView.setText(Html.fromHtml(getString(R.string.testbagtag_click_tip_instruction)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves no selected trip behind in the shared controller once this screen is gone.
        TripController.getInstance().setSelectedTrip(null);

    }

    @Override
    public void onClickOnTrip(Trip trip) {
        // Set before the next screen starts, because its intent carries only the REGISTERED flag
        // and not the trip.
        TripController.getInstance().setSelectedTrip(trip) ;
        // go to actions for trip/document
        Intent intent = new Intent(this, UpdateBridaViaActivity.class);
        intent.putExtra("REGISTERED", registered) ;
        startActivity(intent);
    }

    @Override
    public void refreshFinished() {

    }

    @Override
    public void onBackPressed() {

        // In the registered case, OK clears the task and makes MyBagTagsActivity its new root,
        // sending no REGISTERED extra. In both cases, Cancel just dismisses the dialog.
        if (registered) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
            builder.setTitle(R.string.alertdialog_are_you_sure);
            builder.setMessage(R.string.alertdialog_cancel_during_registation_warning);

            // Add the buttons
            builder.setPositiveButton(R.string.alertdialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    Intent intent = new Intent(TestBridaViaActivity.this, MyBagTagsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.alertdialog_cancel, null);

            // Create the AlertDialog
            builder.show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppTheme_AlertDialog);
            builder.setTitle(R.string.alertdialog_are_you_sure);
            builder.setMessage(R.string.alertdialog_exit_during_registation_warning);

            // Add the buttons
            builder.setPositiveButton(R.string.alertdialog_ok, new DialogInterface.OnClickListener() {
                // Runs the inherited Back behaviour, which normally closes this screen, only after
                // the user confirms.
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    TestBridaViaActivity.super.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.alertdialog_cancel, null);

            // Create the AlertDialog
            builder.show();
        }
    }
}
