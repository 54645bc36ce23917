package com.bridavia.android.bridavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.bridavia.android.bridavia.R;

/**
 * Base of the screens that find their views without setting a layout: it sets the layout of the
 * screen being created and offers the app's navigation in the options menu.
 */
public class NavBaseActivity extends AppCompatActivity {

    private static final Class<?>[] NAVIGATION = {MyBagTagsActivity.class, RegisterTestBridaViaActivity.class,
            TestBridaViaActivity.class, TutorialActivity.class};
    private static final int[] NAVIGATION_TITLES = {R.string.nav_my_bag_tags, R.string.nav_trips,
            R.string.nav_test_bag_tag, R.string.nav_tutorial};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof MyBagTagsActivity) {
            setContentView(R.layout.activity_my_bag_tags);
        } else if (this instanceof DeregisterActivity) {
            setContentView(R.layout.activity_deregister);
        } else if (this instanceof StepCompletedActivity) {
            setContentView(R.layout.activity_register_step_completed);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < NAVIGATION.length; i++) {
            menu.add(Menu.NONE, i, i, NAVIGATION_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The trip screens read REGISTERED: a logged-in user reaches them from here.
        Intent intent = new Intent(this, NAVIGATION[item.getItemId()]);
        intent.putExtra("REGISTERED", true);
        startActivity(intent);
        return true;
    }
}
