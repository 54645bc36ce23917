/*
 * Shows a completed bag tag or registration step, fills a progress bar over three seconds, and
 * then opens MyBagTagsActivity as the root of a fresh task. onCreate reads the step from the
 * "step" extra, sets the matching title and starts the timer, whose onFinish calls
 * goToNextActivity. This class reads and forwards no REGISTERED flag. It also sets no layout
 * itself, so its view lookups rely on the content set during super.onCreate.
 */
package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridavia.android.bridavia.R;
import com.bridavia.android.bridavia.datastorage.DataStorageController;

/**
 * Shows progress bar and last registration completed step before going to other activity
 */
public class StepCompletedActivity extends NavBaseActivity {

    /**
     * Only two steps exist here, and the "step" extra must name one of them exactly.
     */
    public enum CompletedStepIndicator {BAGTAGREGISTRATION, REGISTRATIONCOMPLETE}
    private ImageView logoImage ;
    private ImageView checkmarkImage ;
    private TextView stepDescription ;
    private ProgressBar countDown ;

    private CompletedStepIndicator stepIndicator ;

    private int countdownProgress = 0 ;
    private CountDownTimer mCountDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras() ;
        if (extras == null)
            throw new IllegalArgumentException("No extras found") ;

        // An absent or unknown "step" makes valueOf throw, which stops the activity before any
        // view is touched.
        this.stepIndicator = CompletedStepIndicator.valueOf(extras.getString("step")) ;

        logoImage = (ImageView) findViewById(R.id.iv_stepcomplete_logo) ;
        checkmarkImage = (ImageView) findViewById(R.id.iv_stepcomplete_checkmark) ;
        stepDescription = (TextView) findViewById(R.id.tv_stepcomplete_stepdescr) ;

        countDown = (ProgressBar) findViewById(R.id.pb_stepcomplete_countdown) ;
        countDown.setMax(3000);
        countDown.setProgress(0);

        switch (stepIndicator)
        {
            case BAGTAGREGISTRATION:
                stepDescription.setText(Html.fromHtml(getString(R.string.stepcompleted_title_bridavia)));
                break ;
            case REGISTRATIONCOMPLETE:
                stepDescription.setText(Html.fromHtml(getString(R.string.stepcompleted_title_registration)));
                // Deletes all stored data each time onCreate runs for this step, before the
                // countdown begins.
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
            case BAGTAGREGISTRATION:
                myIntent = new Intent(this, MyBagTagsActivity.class);
                // finish only marks the activity to close, so the lines below still run and start
                // MyBagTagsActivity.
                finish();
                break;
            case REGISTRATIONCOMPLETE:
                myIntent = new Intent(this, MyBagTagsActivity.class);
                break ;
        }
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
        this.startActivity(myIntent);
    }

    private void startCountdown() {
        countdownProgress = 0 ;
        countDown.setProgress(countdownProgress);
        mCountDownTimer = new CountDownTimer(3000, 10) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                countdownProgress++ ;
                // Progress equals elapsed milliseconds: with 750 ms left, the bar shows 2250 of
                // 3000.
                countDown.setProgress((int)(3000-millisUntilFinished));
            }

            public void onFinish() {
                countdownProgress++ ;
                // The last tick can fall short of 3000, so the bar is filled completely before the
                // screen moves on.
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
