/*
 * Tests MyService through its effects. connect() binds the service, fix() feeds locations, and
 * tick() runs one round of its posting timer, which uploads the device's data and fetches queued
 * notifications from the stub server. handled() pushes one notification and waits until the
 * service has deleted it, so every check after it sees the handled result. listen() collects local
 * broadcasts into received for the tests that check what the service announces.
 */
package com.ralvorio.library;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ralvorio.library.AsyncTasks.GetCurrentDriversAsync;
import com.ralvorio.library.Entitys.BasePublicServices;
import com.ralvorio.library.Servics.MyService;
import com.ralvorio.library.Utils.HistoryServicsAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyService: connection, fixes, city, the posting timer, notifications, zones and tracking. */
public class ServiceTest extends AppTest {

    /**
     * Holds the intents from every receiver that listen() registers, in arrival order and across
     * all actions of one test.
     */
    private final List<Intent> received = new ArrayList<>();

    private void listen(String... actions) {
        for (String action : actions) {
            // One receiver per action on the application's local broadcast manager; the tests
            // count across all of them.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            }, new IntentFilter(action));
        }
    }

    private void handled(int type, Object value) throws Exception {
        // notify() returns the id the stub assigned, which is how the notification's removal from
        // the device's queue is detected.
        String id = stubs.app.notify(IMEI, type, value);
        tick();
        // The service deletes a notification after handling it, so its absence from the queue
        // marks the end; idle() then runs the UI work the service posted.
        await(() -> stubs.app.queue(IMEI).stream().noneMatch(n -> n.optString("Id").equals(id)));
        idle();
    }

    @Test
    public void connectedServiceTracksAndRunsInTheForeground() throws Exception {
        registered();
        start();
        MyService myService = connect();
        // Connecting puts the service in the foreground, requests updates once each from the GPS
        // and network providers, and starts the posting timer.
        assertNotNull(shadowOf(myService).getLastForegroundNotification());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        assertNotNull(field(myService, "timer"));
    }

    @Test
    public void fixesGiveSpeedDistanceCityAndTariff() throws Exception {
        registered();
        MainActivity activity = start();
        connect();
        fix(4.6097, -74.0817, 12.5f);
        // fix() takes speed in metres per second and the screen shows km/h: 12.5 × 3.6 = 45.0.
        assertEquals("45.0", ((TextView) activity.findViewById(R.id.TxtValueProBarKH)).getText().toString());
        await(() -> "Bogota".equals(app.d.CityName()));
        await(() -> app.d.getPTaximetros().getIsActivo());
        // The city found for the location selects its tariff, which is active with a unit value of
        // 100.
        assertEquals(100, app.d.getPTaximetros().getValorUnidad());
        await(() -> "Bogota".equals(stubs.app.device(IMEI).optString("City")));

        // 250 / 111195 degrees of latitude is about 250 m north, since one degree spans about
        // 111195 m on the mean Earth radius; the running distance therefore reads 0.25 km.
        Location second = fix(4.6097 + 250 / 111195.0, -74.0817, 12.5f);
        assertEquals(0.25, app.d.TDistancia(), 0.01);
        assertEquals("Taxista: Bogota", activity.getTitle().toString());

        tick();
        // After tick(), the server holds the latest location's latitude.
        await(() -> stubs.app.device(IMEI).optDouble("Latitud") == second.getLatitude());
        // The server receives the raw speed, 12.5, not the km/h value shown on screen.
        assertEquals("12.5", stubs.app.device(IMEI).getString("Speed"));
    }

    @Test
    public void notificationsAreHandledByTypeAndDeleted() throws Exception {
        registered();
        MainActivity activity = start();
        connect();
        app.d.CityName("Tunja"); // a city with no zones: no zone order joins the queue
        fix(5.5353, -73.3678, 0);
        listen(MyService.OnControlRemoto);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Type 1 opens an information dialog tagged ALERTA DE NOTIFICACION and posts system
        // notification 1001.
        handled(1, "PICO Y PLACA HOY");
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ALERTA DE NOTIFICACION");
        assertEquals("PICO Y PLACA HOY", ((TextView) info.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertNotNull(shadowOf(notifications).getNotification(1001));

        // Type 4 stores its value as the zone order.
        handled(4, "3");
        assertEquals("3", app.d.ZonaOrder());

        // Type 8 is announced as one OnControlRemoto broadcast.
        handled(8, "");
        assertEquals(1, received.size());

        // Type 9 changes the posting period: 30000 is stored in app.d, and the service restarts
        // its timer with it.
        handled(9, 30000);
        assertEquals(30000, app.d.TimerPost());
        assertEquals(30000L, field(service.get(), "TimerPost")); // the period the new timer runs at
        assertNotNull(field(service.get(), "timer"));

        // Cleared first, so the next started activity is the one that the type 6 alert opens.
        shadowOf(app).clearNextStartedActivities();
        handled(6, new JSONObject().put("TypeAlert", 1).put("Msg", "").toString());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // busy: an offer stays on the server
        app.d.SetState(0);
        String offer = stubs.app.notify(IMEI, 2, offer("svc-busy").toString());
        tick();
        // IsExecute turns false when the posting round ends. At that point the offer is still
        // first in the queue and no alert has been raised.
        await(() -> !(Boolean) field(service.get(), "IsExecute"));
        assertEquals(offer, stubs.app.queue(IMEI).get(0).getString("Id"));
        assertTrue(!app.d.IsAlertaActivo());
    }

    @Test
    public void nearestZoneIsSavedShownAndSent() throws Exception {
        registered();
        MainActivity activity = start();
        connect();
        app.d.CityName("Bogota");
        // With the city set to Bogota, this location is matched to zone CENTRO, saved locally and
        // sent to the server as z-centro; the city's zone list has three entries.
        fix(4.5990, -74.0750, 0);
        tick();
        await(() -> "CENTRO".equals(app.d.ZonaName()));
        await(() -> "z-centro".equals(stubs.app.device(IMEI).optString("Zona")));
        assertEquals(3, app.d.getListZona().size());
        // The order is read on a later round: the current round must end, then another tick()
        // brings the label to the zone and order 1.
        await(() -> !(Boolean) field(service.get(), "IsExecute"));
        tick();
        TextView passenger = (TextView) activity.findViewById(R.id.TxtPasajero);
        await(() -> "CENTRO ( 1 )".equals(passenger.getText().toString()));
        assertEquals("1", app.d.ZonaOrder());

        // A location farther north moves the driver to USAQUEN on the next round.
        fix(4.6940, -74.0320, 0);
        tick();
        await(() -> "USAQUEN".equals(app.d.ZonaName()));
        await(() -> "z-usaquen".equals(stubs.app.device(IMEI).optString("Zona")));
    }

    @Test
    public void passengerSideCalls() throws Exception {
        // There is no registered() call here: the app acts for a passenger with an active service
        // who follows the driver.
        start();
        connect();
        JSONObject driver = stubs.app.driverByNit(NIT);
        // The driver's record points at device driver-device, whose position the stub serves back
        // to the passenger.
        driver.put("Gcm", "driver-device");
        stubs.app.device("driver-device").put("Latitud", 4.65).put("Longitud", -74.06);
        app.d.setDriverApp(new JSONObject().put("Id", driver.getString("Id")).put("Ids", "svc-1").put("Nit", NIT)
                .put("Name", "CARLOS PEREZ").put("Email", "").put("Mobil", "").put("Phone", "").put("Placa", "ABC123")
                .put("Urlimg", "").put("Ranking", 5).put("Address", "").put("Latitud", 0).put("Longitud", 0));
        app.d.IsServicsActivo(true);
        listen(MyService.OnTrackerDriver, MyService.onDeviceLocations);
        tick();
        // One posting round broadcasts the driver's position on OnTrackerDriver.
        await(() -> received.size() == 1);
        assertEquals(4.65, received.get(0).getDoubleExtra("Lat", 0), 1e-9);

        // The drivers request broadcasts device positions on onDeviceLocations.
        new GetCurrentDriversAsync(app).execute(new JSONObject());
        await(() -> received.size() == 2);
        assertEquals(-74.06, received.get(1).getDoubleExtra("Longitud", 0), 1e-9);

        BasePublicServices row = new BasePublicServices();
        row.setName("MARIA");
        row.setAddress("CALLE 72");
        ArrayList<BasePublicServices> rows = new ArrayList<>();
        rows.add(row);
        View view = new HistoryServicsAdapter(app, rows).getView(0, null, null);
        // The adapter numbers rows from 1, so position 0 shows "1".
        assertEquals("1", ((TextView) view.findViewById(R.id.TxtN)).getText().toString());
        assertEquals("CALLE 72", ((TextView) view.findViewById(R.id.TxtAddress)).getText().toString());

        // A saved address is read back as the first entry of the user's address list.
        app.d.setUserAddress(new JSONObject().put("Name", "CASA").put("Address", "CALLE 1 # 2-3").put("Referen", "PORTERIA"));
        assertEquals("CASA", app.d.getAddressUser().get(0).getName());
        assertEquals("CALLE 1 # 2-3", app.d.getAddressUser().get(0).getAddress());
    }

    @Test
    public void disconnectRemovesNotificationsAndStopsTheTimer() throws Exception {
        registered();
        MainActivity activity = start();
        MyService myService = connect();
        // The disconnect goes through the menu, and deliver() hands over the resulting service
        // intent. After that the foreground mode has ended, all notifications are removed and the
        // timer is cleared.
        shadowOf(activity).clickMenuItem(R.id.action_desconectar);
        deliver();
        assertTrue(shadowOf(myService).isForegroundStopped());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNull(field(myService, "timer"));
    }

    @Test
    public void connectionReportsTheDevice() throws Exception {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The phone details and the last known GPS location are set before start(), so the report
        // sent when the service connects carries them.
        phone.setSimOperator("732101");
        phone.setSimSerialNumber("8957101234");
        phone.setDeviceSoftwareVersion("SV-07");
        phone.setNetworkOperatorName("CLARO CO");
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(4.61);
        known.setLongitude(-74.08);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        start();
        connect();
        await(() -> stubs.app.device(IMEI).has("Report"));
        JSONObject report = stubs.app.device(IMEI).getJSONObject("Report");
        assertEquals("732101", report.getString("SimOperator"));
        assertEquals("8957101234", report.getString("SimSerialNumber"));
        assertEquals("SV-07", report.getString("SVersion"));
        assertEquals(4.61, report.getDouble("Latitude"), 1e-9);
    }
}
