/*
 * Tag overview screen. No layout is set in this class, so the button lookup depends on
 * super.onCreate having set one.
 */
package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bridavia.android.bridavia.R;

/**
 * Tag overview screen whose add button leads to ConnectBridaViaActivity.
 */
public class MyBagTagsActivity extends NavBaseActivity {

    Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addButton = (Button) findViewById(R.id.btn_mybagtags_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press starts a new ConnectBridaViaActivity, and this screen stays
                // underneath it.
                Intent i = new Intent(MyBagTagsActivity.this, ConnectBridaViaActivity.class);
                startActivity(i);
            }
        });
    }
}
