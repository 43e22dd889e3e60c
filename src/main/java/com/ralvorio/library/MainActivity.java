/*
 * On first creation it picks the start fragment from the stored driver flag and places it in
 * R.id.Contentfragment; on recreation the fragment manager restores what was shown. Every onCreate
 * also sends MyService the Connected action. The menu opens TurnosActivity, swaps in
 * ConfigTaximetroFragment, or sends StopConnected.
 */
package com.ralvorio.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvorio.library.Activitys.TurnosActivity;
import com.ralvorio.library.Fragments.ConfigTaximetroFragment;
import com.ralvorio.library.Fragments.InitFragment;
import com.ralvorio.library.Fragments.TaxistasActivityFragment;
import com.ralvorio.library.Servics.MyService;

/**
 * The launcher. It shows the driver home to a registered driver and the licence check to anyone
 * else, and keeps MyService connected.
 */
public class MainActivity extends AppCompatActivity {

    private Library App;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Relies on Library being the application class; any other application class makes this
        // cast throw.
        App = (Library) getApplication();

        if (savedInstanceState == null) {
            // AppTest.registered() sets this flag before start(), so a registered test run lands
            // on InitFragment.
            Fragment mFragment = App.d.IsTaxista()
                    ? InitFragment.newInstance(App.orientation, "")
                    : TaxistasActivityFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.Contentfragment, mFragment).commit();
        }

        // Sent again on each recreation, such as a rotation, so the service receives Connected
        // more than once. AppTest.connect() builds the service from this intent.
        startService(new Intent(this, MyService.class).setAction(MyService.Connected));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_turnos:
                startActivity(new Intent(this, TurnosActivity.class));
                return true;
            case R.id.action_taximetro:
                // Added to the back stack, so Back returns to the previous fragment instead of
                // leaving the activity.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.Contentfragment, ConfigTaximetroFragment.newInstance("", ""))
                        .addToBackStack(null).commit();
                return true;
            case R.id.action_desconectar:
                startService(new Intent(this, MyService.class).setAction(MyService.StopConnected));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
