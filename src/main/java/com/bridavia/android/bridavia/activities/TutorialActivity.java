/*
 * Only shows the tutorial layout; it keeps no state and has no logic of its own.
 */
package com.bridavia.android.bridavia.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bridavia.android.bridavia.R;

public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }
}
