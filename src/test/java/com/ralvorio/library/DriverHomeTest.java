/*
 * Drives the driver's home screen end to end against the stub server. home() brings up a
 * registered, available driver with a connected service and one location; offered() and accepted()
 * build on it by pushing an offer through the server queue and the posting timer. Each test clicks
 * real views, waits with await() for the asynchronous round trips, then checks both the screen and
 * the stub's records: device state, flags, services and passenger queues. The helpers must run in
 * order, home() before offered() before accepted(), because each relies on the state the previous
 * one leaves.
 */
package com.ralvorio.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvorio.library.DialogFragments.AlertConfirServis;
import com.ralvorio.library.DialogFragments.DialogMessages;
import com.ralvorio.library.DialogFragments.StateDialog;
import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver home: availability, road flags, offers, the service panel and cancellation. */
public class DriverHomeTest extends AppTest {

    /**
     * Address text shown in place of the offer when the service was already given to another
     * driver, or when the reply to this driver's claim never arrives.
     */
    private static final String TAKEN = "EL SERVICIO YA FUE ASIGNADO A OTRO CONDUCTOR";

    private MainActivity activity;

    /**
     * Sets availability 1 and the city in app.d before start(), then connects the service and
     * feeds one location at zero speed. Every test therefore begins as an available driver at
     * 4.6097, -74.0817, the position that later appears in sent flags.
     */
    private void home() throws Exception {
        registered();
        app.d.SetState(1);
        app.d.CityName("Tunja"); // no zones there: only the test's notifications reach the device
        activity = start();
        connect();
        fix(4.6097, -74.0817, 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached, so
     * dialogs can be found without knowing their tags.
     */
    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private void changeState(int button) {
        activity.findViewById(R.id.BtnChangeState).performClick();
        // idle() runs the pending fragment transaction. Without it the StateDialog is not attached
        // yet, dialog() returns null and the next line fails with a NullPointerException.
        idle();
        dialog(StateDialog.class).getDialog().findViewById(button).performClick();
    }

    /** The dispatch desk offers a service; the posting timer brings it to the screen. */
    private void offered(String id) throws Exception {
        // Type 2 is the offer notification. tick() fires one round of the service's posting timer,
        // which fetches the offer, and the wait ends when its pickup address fills the address
        // field.
        stubs.app.dispatch(IMEI, 2, offer(id).toString());
        tick();
        await(() -> text(R.id.TxtServicioAddress).equals("CALLE 72 # 10-34"));
    }

    private void accepted(String id) throws Exception {
        offered(id);
        // Clicking the address claims the offer. The claim goes out through a started service, so
        // its intent is awaited and handed on by deliver() before the passenger's name can appear.
        activity.findViewById(R.id.TxtServicioAddress).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        deliver();
        await(() -> text(R.id.TxtPasajero).equals("MARIA LOPEZ"));
    }

    @Test
    public void stateDialogSendsAvailabilityAndClosesItself() throws Exception {
        home();
        changeState(R.id.BtnPlays);
        // The label follows the server's reply, so waiting on it also ensures the round trip
        // finished before the stored State is read.
        await(() -> text(R.id.BtnChangeState).equals("DISPONIBLE"));
        assertEquals(1, stubs.app.device(IMEI).getInt("State"));

        app.d.SetState(1);
        changeState(R.id.BtnPauses);
        await(() -> text(R.id.BtnChangeState).equals("OCUPADO"));
        assertEquals(0, stubs.app.device(IMEI).getInt("State"));
        assertEquals(0, app.d.GetState());
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.Contentfragment);
        // A non-null TimerTaskState on the home fragment shows that pausing scheduled the
        // automatic return to available.
        assertNotNull("back to available in 15 min", field(home, "TimerTaskState"));

        // The dialog is opened and nothing is chosen; it is showing at first and must dismiss
        // itself, leaving getDialog() null.
        activity.findViewById(R.id.BtnChangeState).performClick();
        idle();
        StateDialog left = dialog(StateDialog.class);
        assertTrue(left.getDialog().isShowing());
        await(() -> left.getDialog() == null);

        // Clearing earlier toasts makes the next await wait for the error toast from this failed
        // request, not a leftover one.
        ShadowToast.reset();
        app.d.Post("http://" + Stubs.HOST + ":9/D247/"); // the server out of reach
        changeState(R.id.BtnPlays);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error de Comunicacion al Server", ShadowToast.getTextOfLatestToast());
        // When the request fails, both the label and the stored state keep the values from the
        // pause above.
        assertEquals("OCUPADO", text(R.id.BtnChangeState));
        assertEquals(0, app.d.GetState());

        // Destroying the activity must also cancel the home fragment's pending timer.
        main.pause().stop().destroy();
        assertNull("its timers end with the screen", field(home, "TimerTaskState"));
    }

    @Test
    public void roadFlagIsSentWithThePosition() throws Exception {
        home();
        // imageButton3 sits in the same StateDialog. The flag it sends carries Flag 3, the device
        // id and the latitude that home() fed in.
        changeState(R.id.imageButton3);
        await(() -> !stubs.app.flags.isEmpty());
        // Flags accumulate in the stub, so the newest entry is the one this click sent.
        JSONObject flag = stubs.app.flags.get(stubs.app.flags.size() - 1);
        assertEquals(3, flag.getInt("Flag"));
        assertEquals(IMEI, flag.getString("DeviceId"));
        assertEquals(4.6097, flag.getDouble("Latitud"), 1e-9);
    }

    @Test
    public void offerIsShownAndTheFirstDriverGetsIt() throws Exception {
        home();
        offered("svc-first");
        assertEquals("$2000", text(R.id.TxtPropina));
        assertEquals("Efectivo", text(R.id.TxtFormaPago));
        await(() -> text(R.id.TxtTiempoDistance).equals("TIEMPO AL SERVICIO : 14 mins"));
        // The shown value is awaited until it drops below 10, which shows that the offer's
        // countdown is running while the offer is on screen.
        await(() -> Integer.parseInt(text(R.id.TxtValueProBar)) < 10);

        activity.findViewById(R.id.TxtServicioAddress).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        deliver();
        await(() -> text(R.id.TxtPasajero).equals("MARIA LOPEZ"));
        // The app marks a service as active, and the server records this device as the service's
        // driver.
        assertTrue(app.d.IsServicsActivoDriver());
        assertEquals(IMEI, stubs.app.services.get("svc-first").getString("IdDriver"));
    }

    @Test
    public void laterDriverOrNoAnswerMeansTaken() throws Exception {
        home();
        offered("svc-taken");
        // Another device claims the same service first through the same endpoint the app uses, so
        // the app's own claim arrives second and is refused.
        ApiHttpAsync otherDriver = new ApiHttpAsync(app, "Drivers/SetServicesDriver");
        otherDriver.GetString(new JSONObject().put("DeviceId", "other-driver").put("Ids", "svc-taken"));
        activity.findViewById(R.id.TxtServicioAddress).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        deliver();
        await(() -> text(R.id.TxtServicioAddress).equals(TAKEN));
        assertFalse(app.d.IsServicsActivoDriver());

        offered("svc-lost");
        activity.findViewById(R.id.TxtServicioAddress).performClick();
        // The server has marked the service claimed (State 1), but deliver() is never called here,
        // so the started service never passes the reply back to the screen.
        await(() -> stubs.app.services.get("svc-lost").getInt("State") == 1);
        // the answer never reaches the service: after 10 s the offer counts as taken
        await(() -> text(R.id.TxtServicioAddress).equals(TAKEN));
        assertFalse(app.d.IsServicsActivoDriver());
    }

    @Test
    public void servicePanelFinishesAlertsMessagesAndNavigates() throws Exception {
        home();
        accepted("svc-panel");
        // With a service active, the same button opens the AlertConfirServis panel instead of the
        // state dialog.
        activity.findViewById(R.id.BtnChangeState).performClick();
        idle();
        AlertConfirServis panel = dialog(AlertConfirServis.class);

        panel.getDialog().findViewById(R.id.BtnAlerta).performClick();
        // The alert button disables itself after one press, so repeated presses cannot queue more
        // alerts.
        assertFalse(panel.getDialog().findViewById(R.id.BtnAlerta).isEnabled());
        await(() -> stubs.app.queue("passenger-svc-panel").size() == 1);
        // Each entry in the passenger's queue holds its payload as a JSON string under Value.
        // TypeAlert 1 is the alert; 2, below, is a typed message.
        assertEquals(1, new JSONObject(stubs.app.queue("passenger-svc-panel").get(0).getString("Value")).getInt("TypeAlert"));

        panel.getDialog().findViewById(R.id.BtnMsg).performClick();
        idle();
        AlertDialog message = (AlertDialog) dialog(DialogMessages.class).getDialog();
        // The message dialog's input is the first child of the AlertDialog's custom view
        // container.
        EditText typed = (EditText) ((ViewGroup) message.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        typed.setText("VOY EN CAMINO");
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> stubs.app.queue("passenger-svc-panel").size() == 2);
        JSONObject alert = new JSONObject(stubs.app.queue("passenger-svc-panel").get(1).getString("Value"));
        assertEquals(2, alert.getInt("TypeAlert"));
        assertEquals("VOY EN CAMINO", alert.getString("Msg"));

        panel.getDialog().findViewById(R.id.BtnNav).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        // Navigation starts through a google.navigation URI carrying the service's latitude and
        // longitude.
        assertEquals("google.navigation:q=4.657,-74.059", navigation.getDataString());

        panel.getDialog().findViewById(R.id.BtnPositive).performClick();
        // The positive button finishes the service: the server moves it to State 2 and the driver
        // no longer has an active service.
        await(() -> stubs.app.services.get("svc-panel").getInt("State") == 2);
        assertFalse(app.d.IsServicsActivoDriver());
    }

    @Test
    public void cancellationResetsThePanelAndFreesTheDriver() throws Exception {
        home();
        accepted("svc-cancel");
        // The server's state is forced to 0 first, so reading 1 at the end proves the app sent its
        // availability again after the cancellation.
        stubs.app.device(IMEI).put("State", 0);
        // Type 7 carries the cancellation text. The panel shows it in place of the address, and
        // the passenger label returns to PASAJERO.
        stubs.app.dispatch(IMEI, 7, "EL PASAJERO CANCELO EL SERVICIO");
        tick();
        await(() -> text(R.id.TxtServicioAddress).equals("EL PASAJERO CANCELO EL SERVICIO"));
        assertEquals("PASAJERO", text(R.id.TxtPasajero));
        assertFalse(app.d.IsServicsActivoDriver());
        await(() -> app.d.GetState() == 1);
        assertEquals(1, stubs.app.device(IMEI).getInt("State"));
    }
}
