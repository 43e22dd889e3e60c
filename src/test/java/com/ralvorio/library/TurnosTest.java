/*
 * Tests TurnosActivity against the stub server. In the first test, a shift is chosen from the list
 * and activated, then started and stopped with one button, and each step is checked in the
 * server's driverShifts map. The second test checks the wait dialog: it is closed when no driver
 * is registered, and replaced when the activity restarts while a request hangs on a socket that
 * never answers.
 */
package com.ralvorio.library;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvorio.library.Activitys.TurnosActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shifts: activating one from the list, then starting and stopping it. */
public class TurnosTest extends AppTest {

    private TurnosActivity open(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_turnos);
        // The menu click only records the intent, because Robolectric does not launch the
        // activity. The test therefore builds TurnosActivity from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(TurnosActivity.class, intent).setup().get();
    }

    @Test
    public void activateAShiftThenStartAndStopIt() throws Exception {
        registered();
        String driver = app.d.getDatosDriver().getId();
        MainActivity activity = start();

        TurnosActivity shifts = open(activity);
        ListView list = (ListView) shifts.findViewById(R.id.ListVTurnos);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second shift the server lists; its view is taken straight from the adapter
        // and its button clicked.
        list.getAdapter().getView(1, null, list).findViewById(R.id.BtnActivarTurno).performClick();
        // Activating a shift finishes the activity at once, before the server has stored it, hence
        // the await that follows.
        assertTrue(shifts.isFinishing());
        await(() -> stubs.app.driverShifts.containsKey(driver));
        assertEquals("t-noche", stubs.app.driverShifts.get(driver).getString("Idt"));

        shifts = open(activity);
        TextView name = (TextView) shifts.findViewById(R.id.TxtName);
        await(() -> name.getText().toString().equals("TURNO NOCHE"));
        assertEquals("3000.0", ((TextView) shifts.findViewById(R.id.TxtValorHora)).getText().toString());
        Button toggle = (Button) shifts.findViewById(R.id.BtnParaTurno);
        assertEquals("INICIAR TURNO", toggle.getText().toString());
        toggle.performClick();
        assertEquals("PARAR TURNO", toggle.getText().toString());
        // This is the same object the stub changes on UpdateStateTurnoDriverById, so later states
        // show in it without a new lookup.
        JSONObject active = stubs.app.driverShifts.get(driver);
        await(() -> active.getInt("State") == 1);
        toggle.performClick();
        await(() -> active.getInt("State") == 0);
    }

    @Test
    public void waitDialogClosesWithoutDriverDataAndOnAStartAgain() throws Exception {
        ActivityController<TurnosActivity> shifts = Robolectric.buildActivity(TurnosActivity.class).setup();
        // Without registered() the activity has no driver data, so it shows the error toast and
        // closes its wait dialog.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hay Un Error con sus Datos"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shifts.pause().stop().destroy();

        registered();
        // Port 0 picks a free port. The OS accepts connections into the backlog of 5, but nothing
        // reads them, so the app's request stays pending until the socket closes at the end of the
        // try.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName(Stubs.HOST))) {
            app.d.Post("http://" + Stubs.HOST + ":" + silent.getLocalPort() + "/D247/"); // never answers
            shifts = Robolectric.buildActivity(TurnosActivity.class).setup();
            Dialog first = ShadowDialog.getLatestDialog();
            // Stopping and starting the same activity must close the first dialog and show a new
            // one.
            shifts.pause().stop().start();
            assertFalse(first.isShowing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
