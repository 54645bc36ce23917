package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bridavia.android.bridavia.controllers.BridaViaServiceInstance;
import com.valtabex.sdk.airline.BridaViaService;

/**
 * Launcher. Creates the shared SDK service before any controller reads it, then opens My bag tags
 * when the user is logged in, else the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BridaViaService service = BridaViaServiceInstance.getInstance(this);
        startActivity(new Intent(this, service.isLoggedIn() ? MyBagTagsActivity.class : LoginActivity.class));
        finish();
    }
}
