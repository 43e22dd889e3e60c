/*
 * Base class for Robolectric tests. Before each test it starts Stubs, empties the queue kept for
 * the test IMEI, grants location permissions and points the stored server base at Stubs.HOST.
 * Subclasses call registered() before start(), because MainActivity reads the driver flag in
 * onCreate. They then call connect() to build MyService from the intent start() caused, and drive
 * it with fix(), tick(), deliver() and await(). After each test the service timer is stopped.
 */
package com.ralvorio.library;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ralvorio.library.Servics.MyService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import stubs.Stubs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the program does, against the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The same constant DeviceShadow holds, so the queue cleared before each test is keyed by it.
     */
    protected static final String IMEI = DeviceShadow.IMEI;
    /**
     * The Nit that registered() uses to pick the driver from stubs.app.
     */
    protected static final String NIT = "80123456";

    protected Stubs stubs;
    protected Library app;
    protected ActivityController<MainActivity> main;
    protected ServiceController<MyService> service;

    @Before
    public void startApp() throws Exception {
        stubs = Stubs.start();
        stubs.app.queue(IMEI).clear();
        app = (Library) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Ends in a slash because ApiHttpAsync appends paths with no separator; it is set before
        // start() so every client built later reads it.
        app.d.Post("http://" + Stubs.HOST + "/D247/");
    }

    @After
    public void stopTimers() {
        // service stays null in tests that never call connect().
        if (service != null) service.get().stoptimertask();
    }

    /** A registered driver: the one in stubs/data.json, stored as a login stores it. */
    protected void registered() throws Exception {
        app.d.setDatosDriver(stubs.app.driverByNit(NIT));
        app.d.IsTaxista(true);
    }

    protected MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    /** MyService, built from the intent MainActivity sent, and sent that command. */
    protected MyService connect() {
        // The next intent the app passed to startService, here the Connected one from
        // MainActivity.onCreate, so start() must run first.
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
        idle();
        return service.get();
    }

    /** Hands the service the next intent the app sent it, as the system would. */
    protected void deliver() {
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }

    /** A service offer as the dispatch desk sends it (notification type 2). */
    protected static JSONObject offer(String id) throws Exception {
        // Its keys match the fields of BasePublicServices; offer("7") gives IdUserApp
        // "passenger-7".
        return new JSONObject().put("Id", id).put("IdUserApp", "passenger-" + id).put("IdDriver", "").put("Name", "maria lopez")
                .put("Zona", "CHAPINERO").put("Address", "CALLE 72 # 10-34").put("Referen", "EDIFICIO AZUL")
                .put("Latitud", 4.6570).put("Longitud", -74.0590).put("Symbol", "$").put("UrlImg", "").put("State", 0)
                .put("Tct", 0).put("Tip", "2000").put("Typ", 0);
    }

    /** A GPS fix, delivered by the location manager to whoever listens. */
    protected Location fix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        // The location is pushed through the shadowed location manager, and idle() then lets
        // listeners on the main looper receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        return location;
    }

    /** One run of the service's posting timer, without waiting for its period. */
    protected void tick() throws Exception {
        ((TimerTask) field(service.get(), "timerTask")).run();
        idle();
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field inherited from a
        // superclass, or renamed in MyService, makes tick() fail with NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks and timers finish. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 s. The condition is tried before the deadline check, so
        // one that turns true on the last pass still succeeds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
