/*
 * Runs the taximeter screen of MainActivity end to end. meter() stores a driver, a city and a
 * tariff, starts and connects the activity and opens TaximetroFragment. After that, drive() feeds
 * location fixes, and play(), BtnStop and confirm() run trips. hour() fakes the local hour through
 * the default time zone, and restoreClock puts back the zone captured when the test object was
 * built. The assertions read the screen's TextViews, the app's stored trip values through app.d,
 * and the stub server's device record.
 */
package com.ralvorio.library;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralvorio.library.DialogFragments.AlertaDialog;
import com.ralvorio.library.Fragments.ConfigTaximetroFragment;
import com.ralvorio.library.Fragments.InitFragment;
import com.ralvorio.library.Fragments.TaximetroFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The taximeter and its settings screen. */
public class TaximetroTest extends AppTest {

    /**
     * drive() scales metres by this, so 95 m adds 95/110581 of a degree of latitude.
     */
    private static final double METRE = 1 / 110581.0; // degrees of latitude near Bogota

    /**
     * This is read when the instance is built, before any hour() call, so it holds the real zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity activity;
    /**
     * Each test starts here, because JUnit builds a fresh instance per test; drive() only ever
     * moves it north.
     */
    private double latitude = 4.6097;

    @After
    public void restoreClock() {
        // Without this, the fake zone set by hour() would carry over into later tests in the same
        // JVM.
        TimeZone.setDefault(zone);
    }

    /** The city's tariff as Devices/SetPTaximetros answers it. */
    private JSONObject tariff(boolean active, int flagFall, int seconds) throws Exception {
        // ValorUnidad 100 makes each unit worth 100, which the fare checks below divide by; only
        // IsActivo, Banderazo and NSegundos vary between tests.
        return new JSONObject().put("Id", "pt-bog").put("IdCity", "bog").put("ValorUnidad", 100).put("NMetros", 100)
                .put("Banderazo", flagFall).put("ValorUnidads", 50).put("NSegundos", seconds).put("Rcm", 50).put("Rnt", 20)
                .put("Rar", 40).put("Rtt", 8).put("Rpp", 4).put("Rfv", 5).put("IsActivo", active).put("ConstantK", 1.0)
                .put("ConstantW", 1.0).put("VelocidadCambio", 12.0).put("CreatDate", "2026-01-01 00:00:00");
    }

    /** Sets the device clock's zone so that now is the given hour. */
    private void hour(int hour) {
        // Worked example: at 15:xx UTC, hour(2) gives (2 - 15) * 3600000 = -46800000 ms, a zone in
        // which it is 02:xx. The minutes are kept because the offset is a whole number of hours.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utc) * 3600000, "test"));
    }

    private void meter(JSONObject tariff) throws Exception {
        registered();
        app.d.CityName("Bogota"); // known: no city lookup replaces the tariff under test
        app.d.setPTaximetros(tariff);
        activity = start();
        connect();
        activity.findViewById(R.id.BtnTaximetro).performClick();
        // idle() runs the fragment change posted by the click before callers look at shown().
        idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.Contentfragment);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A fix the given metres north of the last one (1 m at least, or it is not delivered), at km/h. */
    private void drive(double metres, double kmh) {
        // The fix lands that many metres north, and kmh / 3.6 converts to the metres per second
        // passed to fix(); for example, 36 km/h becomes 10.
        latitude += metres * METRE;
        fix(latitude, -74.0817, (float) (kmh / 3.6));
    }

    private void play() {
        activity.findViewById(R.id.BtnTPlay).performClick();
        idle();
    }

    private void confirm() {
        // Finds the AlertaDialog by the tag it was shown under and clicks its positive button.
        // idle() then lets the confirmed action finish before the next assertion.
        AlertDialog dialog = (AlertDialog) ((AlertaDialog) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void opensUnlessTheCityTariffIsInactive() throws Exception {
        meter(tariff(false, 25, 30));
        assertTrue(shown() instanceof InitFragment);
        assertEquals("El Taximetro No esta Activo para la Cuidad", ShadowToast.getTextOfLatestToast());

        // The tariff is replaced inside the running activity, so the second click sees the active
        // tariff without a restart.
        app.d.setPTaximetros(tariff(true, 25, 30));
        activity.findViewById(R.id.BtnTaximetro).performClick();
        idle();
        assertTrue(shown() instanceof TaximetroFragment);
    }

    @Test
    public void fareByHourBandAndMinimum() throws Exception {
        hour(12);
        meter(tariff(true, 25, 30));
        play();
        // The counter holds only the 25 flag-fall units, while the 5500 charged is 55 units at 100
        // each.
        assertEquals("000025", text(R.id.TxtUnidades));
        assertEquals("$ 5500.0", text(R.id.TxtValor)); // minimum 50 units plus 5 holiday units

        // At 2 o'clock, play() on the running trip brings up a dialog, and confirming it restarts
        // the trip at the night price.
        hour(2);
        play();
        confirm();
        assertEquals("$ 7000.0", text(R.id.TxtValor)); // minimum plus 20 night units
        await(() -> text(R.id.TxtTiempo).equals("TIEMPO: 0mn")); // the restarted trip's time starts over
        activity.findViewById(R.id.BtnStop).performClick();
        idle();
        confirm();
        // The first activity is torn down so that meter() can start a fresh one with a flag fall
        // of 60.
        main.pause().stop().destroy();

        hour(12);
        meter(tariff(true, 60, 30));
        play();
        assertEquals("$ 6500.0", text(R.id.TxtValor)); // above the minimum: the units and the holiday

        hour(2);
        play();
        confirm();
        // 8000 is 80 units: the 60 of the flag fall plus 20 at night.
        assertEquals("$ 8000.0", text(R.id.TxtValor));
    }

    @Test
    public void distanceBySpeedBandAndWaitingAddUnits() throws Exception {
        hour(12);
        // NSegundos 2 makes two seconds of waiting worth one unit, which is short enough to await.
        meter(tariff(true, 25, 2));
        drive(0, 36);
        play();
        drive(95, 36);
        assertEquals("000025", text(R.id.TxtUnidades));
        drive(10, 36);
        assertEquals("000026", text(R.id.TxtUnidades)); // 105 m against 100
        drive(97, 45);
        assertEquals("000027", text(R.id.TxtUnidades)); // 95 m from 40 to 50 km/h
        drive(92, 55);
        assertEquals("000028", text(R.id.TxtUnidades)); // 90 m from 50 to 60 km/h
        drive(87, 90);
        assertEquals("000029", text(R.id.TxtUnidades)); // 85 m above 80 km/h
        // The distance is 95 + 10 + 97 + 92 + 87 = 381 m, shown as 0.38 km.
        assertEquals("RECORRIDO: 0.38km", text(R.id.TxtMetros));

        // A fix at 0 km/h starts the waiting count; its 2 m are far below any distance step.
        drive(2, 0);
        await(() -> text(R.id.TxtUnidades).equals("000030")); // 2 s waiting
        drive(3, 36);
        // Real time has to pass here, because the check is that no unit arrives. 2.5 s is longer
        // than NSegundos, but moving at 36 km/h has stopped the waiting count.
        Thread.sleep(2500);
        idle();
        assertEquals("000030", text(R.id.TxtUnidades));
    }

    @Test
    public void stopChargesAndAddsToTheTotals() throws Exception {
        hour(12);
        meter(tariff(true, 25, 30));
        drive(0, 36);
        play();
        // 250 m adds two 100 m units to the 25, still under the 50-unit minimum, so the charge
        // stays 5500.
        drive(250, 36);
        activity.findViewById(R.id.BtnStop).performClick();
        idle();
        confirm();
        assertFalse(app.d.IsPlayTaximetro());
        assertEquals(5500, app.d.PagarTotal(), 0.001);
        assertEquals(500, app.d.TRecargos(), 0.001); // the holiday units: the minimum fare is no surcharge
        // TDViajes is in kilometres, so 250 m is 0.25.
        assertEquals(0.25, app.d.TDViajes(), 0.001);
        assertEquals(1, app.d.TNViajes());
        // After the stop, TxtUnidades shows the amount charged instead of the unit count.
        assertEquals("$ 5500.0", text(R.id.TxtUnidades));

        play(); // the next trip keeps nothing of this one
        assertFalse(app.d.getValueTaximetros().has("HoraStop"));
        assertEquals(0, app.d.getValueTaximetros().getDouble("KmRecorrido"), 0.001);
    }

    @Test
    public void freeBusyToggleAndLeave() throws Exception {
        meter(tariff(true, 25, 30));
        activity.findViewById(R.id.BtnLibreOcupado).performClick();
        assertEquals("OCUPADO", text(R.id.BtnLibreOcupado));
        // The state reaches the stub server asynchronously, so it is awaited; OCUPADO is sent as 0
        // and LIBRE as 1.
        await(() -> stubs.app.device(IMEI).optInt("State", -1) == 0);
        activity.findViewById(R.id.BtnLibreOcupado).performClick();
        assertEquals("LIBRE", text(R.id.BtnLibreOcupado));
        await(() -> stubs.app.device(IMEI).optInt("State", -1) == 1);

        activity.findViewById(R.id.BtnTSalir).performClick();
        idle();
        assertTrue(shown() instanceof InitFragment);
        assertFalse(app.d.IsTaxiMetroActivo());
    }

    @Test
    public void runningTripComesBackAfterARestart() throws Exception {
        hour(12);
        meter(tariff(true, 60, 30));
        drive(0, 36);
        play();
        drive(105, 36);
        // 60 flag-fall units, plus one for 105 m over the 100 m step.
        assertEquals("000061", text(R.id.TxtUnidades));
        Fragment closed = shown();
        main.pause().stop().destroy();
        assertNull(field(closed, "timerRecorrido")); // the trip's timers end with its screen
        // The service's timer is stopped as well, so nothing moves TempoRecorrido after it is set
        // by hand.
        service.get().stoptimertask();
        app.d.setValueTaximetros(app.d.getValueTaximetros().put("TempoRecorrido", 12)); // twelve minutes in

        activity = start();
        activity.findViewById(R.id.BtnTaximetro).performClick();
        idle();
        assertEquals("000061", text(R.id.TxtUnidades));
        // 6600 is 66 units: the 61 on the counter plus the 5 added at noon, as in
        // fareByHourBandAndMinimum.
        assertEquals("$ 6600.0", text(R.id.TxtValor));
        drive(10, 36); // measured from the last fix
        // The 10 m stay under the 100 m step, and the shown distance holds only these 10 m, not
        // the 105 m driven before the restart.
        assertEquals("000061", text(R.id.TxtUnidades));
        assertEquals("RECORRIDO: 0.01km", text(R.id.TxtMetros));
        await(() -> app.d.getValueTaximetros().getInt("TempoRecorrido") > 12); // the time goes on
    }

    @Test
    public void settingsShowTheTariffDriverAndDeviceAndRefresh() throws Exception {
        registered();
        app.d.CityName("Bogota");
        // ValorUnidad 80 is stored locally so the screen's first values can be told apart from
        // those of the refreshed tariff.
        app.d.setPTaximetros(tariff(true, 25, 30).put("ValorUnidad", 80));
        activity = start();
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_taximetro);
        idle();
        assertTrue(shown() instanceof ConfigTaximetroFragment);
        assertEquals("VALOR UNIDAD ($):80", text(R.id.TxtValorUnidads));
        assertEquals("DISTANCIA CAMBIO (Mt):102", text(R.id.TxtDistanciaCambio));
        assertEquals("DRIVER :CARLOS PEREZ", text(R.id.TxtDriver));
        assertEquals("IMEI :" + IMEI, text(R.id.TxtEmail));
        assertEquals("VERSION :1.0.1", text(R.id.TxtVersion));
        // Opening the settings refreshes the tariff from the stub server, and the test expects the
        // refreshed tariff to carry a ValorUnidad of 100.
        await(() -> app.d.getPTaximetros().getValorUnidad() == 100);
    }
}
