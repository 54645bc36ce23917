/*
 * Shows which registration step just finished, fills a progress bar over three seconds, and then
 * opens MyBagTagsActivity as the root of a fresh task. onCreate reads the step name and the
 * REGISTERED flag from the intent, picks the description text and starts the countdown. The
 * timer's onFinish calls goToNextActivity, which passes REGISTERED on. For the
 * REGISTRATIONCOMPLETE step, all stored data is deleted through DataStorageController as the
 * screen opens.
 */
package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.datastorage.DataStorageController;

/**
 * Shows progress bar and last registration completed step before going to other activity
 */
public class RegisterStepCompletedActivity extends AppCompatActivity {

    /**
     * The constant names are the exact values a caller must put in the "step" extra.
     */
    public enum CompletedStepIndicator {ACCOUNTREGISTRATION, BAGTAGREGISTRATION, REGISTRATIONCOMPLETE}
    private ImageView logoImage ;
    private ImageView checkmarkImage ;
    private TextView stepDescription ;
    private ProgressBar countDown ;

    private CompletedStepIndicator stepIndicator ;
    /**
     * Copied unchanged from the incoming intent into the intent for MyBagTagsActivity.
     */
    private boolean registered = false ;

    int countdownProgress = 0 ;
    CountDownTimer   mCountDownTimer ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras() ;
        if (extras == null)
            throw new IllegalArgumentException("No extras found") ;

        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when "step" is absent, so the activity fails to start rather than
        // guessing a step.
        this.stepIndicator = CompletedStepIndicator.valueOf(extras.getString("step")) ;
        this.registered = extras.getBoolean("REGISTERED", false) ;
        setContentView(R.layout.activity_register_step_completed);
        logoImage = (ImageView) findViewById(R.id.iv_stepcomplete_logo) ;
        checkmarkImage = (ImageView) findViewById(R.id.iv_stepcomplete_checkmark) ;
        stepDescription = (TextView) findViewById(R.id.tv_stepcomplete_stepdescr) ;

        countDown = (ProgressBar) findViewById(R.id.pb_stepcomplete_countdown) ;
        // The bar's range matches the 3000 ms timer, so progress can be set directly to the
        // elapsed milliseconds.
        countDown.setMax(3000);
        countDown.setProgress(0);

        switch (stepIndicator)
        {
            case ACCOUNTREGISTRATION:
                stepDescription.setText(Html.fromHtml(getString(R.string.stepcompleted_description_account)));
                break ;
            case BAGTAGREGISTRATION:
                stepDescription.setText(Html.fromHtml(getString(R.string.stepcompleted_description_bridavia)));
                break ;
            case REGISTRATIONCOMPLETE:
                stepDescription.setText(Html.fromHtml(getString(R.string.stepcompleted_description_registration)));
                // Runs every time onCreate runs for this step, including a recreation, and always
                // before the countdown starts.
                DataStorageController.getInstance().deleteAllData();
                break ;
        }

        startCountdown();
    }

    private void goToNextActivity()
    {
        Intent myIntent = null  ;
        switch (stepIndicator)
        {
            case ACCOUNTREGISTRATION:
                myIntent = new Intent(this, MyBagTagsActivity.class);
                break ;
            case BAGTAGREGISTRATION:
                myIntent = new Intent(this, MyBagTagsActivity.class);
                break;
            case REGISTRATIONCOMPLETE:
                myIntent = new Intent(this, MyBagTagsActivity.class);
                break ;
        }
        // Clearing the task leaves MyBagTagsActivity as the only screen, so Back cannot return to
        // the registration screens.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
        myIntent.putExtra("REGISTERED", this.registered) ;
        this.startActivity(myIntent);
    }

    private void startCountdown() {
        countdownProgress = 0 ;
        countDown.setProgress(countdownProgress);
        mCountDownTimer = new CountDownTimer(3000, 10) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                countdownProgress++ ;
                // Elapsed time drives the bar, not the tick count. With 1200 ms left it shows 1800
                // of 3000, even when ticks arrive late.
                countDown.setProgress((int)(3000-millisUntilFinished));
            }

            public void onFinish() {
                countdownProgress++ ;
                // The last tick can come before the full 3000 ms has passed, so the bar is filled
                // to its end here.
                countDown.setProgress(3000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToNextActivity() ;
                    }
                });
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left or recreated during the countdown opens nothing; a new one counts again.
        mCountDownTimer.cancel();
    }
}
