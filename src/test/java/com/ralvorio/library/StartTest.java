/*
 * Checks the first screen MainActivity shows after start(). With no saved driver it is
 * TaxistasActivityFragment with its TxtVCedula field, and a service is started with
 * MyService.Connected. After registered() it is InitFragment with the driver's name on
 * BtnNameDriver.
 */
package com.ralvorio.library;

import android.widget.Button;
import android.widget.EditText;

import com.ralvorio.library.Fragments.InitFragment;
import com.ralvorio.library.Fragments.TaxistasActivityFragment;
import com.ralvorio.library.Servics.MyService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void newDeviceOpensTheLicenceCheck() {
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.Contentfragment) instanceof TaxistasActivityFragment);
        assertNotNull(activity.findViewById(R.id.TxtVCedula));
        // peekNextStartedService reads the next started service intent without consuming it.
        assertEquals(MyService.Connected, shadowOf(app).peekNextStartedService().getAction());
    }

    @Test
    public void registeredDriverOpensTheDriverHome() throws Exception {
        // registered() has to come before start(), because the test expects the fragment to be
        // picked from the state present when the activity is created.
        registered();
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.Contentfragment) instanceof InitFragment);
        assertEquals("CARLOS PEREZ", ((Button) activity.findViewById(R.id.BtnNameDriver)).getText().toString());
    }
}
