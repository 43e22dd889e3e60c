/*
 * Covers the screen that shows the terms and then checks a cedula's driving licence. consult()
 * accepts the terms, starts the activity and submits a cedula; the stub's HTTPS side answers as
 * RUNT, and the fab then leads to login or to registration, depending on the driver server's
 * answer. Fixtures are picked by cedula: NIT is a valid, registered licence, 79000111 is expired
 * with fines, 52000222 has category A2, 1015000333 is valid but unregistered, and 999 is unknown.
 */
package com.ralvorio.library;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvorio.library.DialogFragments.DialogTerminos;
import com.ralvorio.library.Fragments.LoginFragment;
import com.ralvorio.library.Fragments.RegisterTaxiFragment;
import com.ralvorio.library.Fragments.TaxistasActivityFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms, the licence check against RUNT and going on to log in or register. */
public class LicenceTest extends AppTest {

    private MainActivity activity;

    private void consult(String cedula) throws Exception {
        // The terms are marked accepted before start(), so no DialogTerminos opens over the
        // licence form.
        app.d.IsTerminos1(true);
        activity = start();
        ((EditText) activity.findViewById(R.id.TxtVCedula)).setText(cedula);
        activity.findViewById(R.id.BtnConsiultar).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.Contentfragment);
    }

    private void awaitVerdict() throws Exception {
        // Waits for either outcome of a lookup: a name filled in from a found record, or a toast
        // when there is no record or the request failed.
        await(() -> !text(R.id.TxtVNombres).isEmpty() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void termsShowUntilAccepted() {
        start();
        main.recreate(); // turned: the system brings the dialog back
        activity = main.get();
        // After recreation the restored terms dialog is the second attached fragment.
        DialogTerminos terms = (DialogTerminos) activity.getSupportFragmentManager().getFragments().get(1);
        WebView page = (WebView) terms.getDialog().findViewById(R.id.main_webview);
        // The terms page is loaded into the dialog's WebView and is checked only by its file name.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("Driver24_7.htm"));
        terms.getDialog().findViewById(R.id.btnAcepto).performClick();
        idle();
        assertTrue(app.d.IsTerminos1());
        main.pause().stop().destroy();
        // Once the terms are accepted, a fresh start attaches a single fragment, so the terms
        // dialog no longer appears.
        assertEquals(1, start().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void validLicenceIsShownAndAccepted() throws Exception {
        consult(NIT);
        // Waiting for TxtOk to become visible ensures the reply has filled the fields read below.
        await(() -> activity.findViewById(R.id.TxtOk).getVisibility() == View.VISIBLE);
        assertEquals("CARLOS PEREZ", text(R.id.TxtVNombres));
        assertEquals("NO", text(R.id.TxtMultas));
        assertEquals("11001-556", text(R.id.TxtnLic));
        assertEquals("C1", text(R.id.TxtCategoria));
        assertEquals("ACTIVA", text(R.id.TxtVEstado));
        assertEquals("2029-03-10", text(R.id.TxtFVencimiento));
        assertEquals("SU LICENCIA CUMPLE CON LOS REQUISITOS", text(R.id.TxtOk));
    }

    @Test
    public void expiredOrWrongCategoryIsNotValid() throws Exception {
        consult("79000111");
        awaitVerdict();
        assertEquals("VENCIDA", text(R.id.TxtVEstado));
        assertEquals("SI", text(R.id.TxtMultas));
        // An expired licence with fines leaves the acceptance line hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.TxtOk).getVisibility());
        main.pause().stop().destroy();

        consult(NIT); // a valid licence first: its verdict does not carry over to the next one
        await(() -> activity.findViewById(R.id.TxtOk).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.TxtVCedula)).setText("52000222");
        activity.findViewById(R.id.BtnConsiultar).performClick();
        await(() -> text(R.id.TxtCategoria).equals("A2"));
        // A wrong category hides the acceptance line again even though the previous lookup had
        // shown it, and the fab that leads on is not shown.
        assertEquals(View.GONE, activity.findViewById(R.id.TxtOk).getVisibility());
        assertFalse(activity.findViewById(R.id.fab).isShown());
    }

    @Test
    public void emptyCedulaIsRefusedAndUnknownHasNoRecord() throws Exception {
        consult("");
        // An empty cedula is refused on the field itself.
        assertEquals("Digite su numero de Cedula", ((EditText) activity.findViewById(R.id.TxtVCedula)).getError().toString());

        ((EditText) activity.findViewById(R.id.TxtVCedula)).setText("999");
        activity.findViewById(R.id.BtnConsiultar).performClick();
        // A cedula with no record ends in a toast rather than in filled fields.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No hay Registro!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runtOutOfReachLetsTheDriverLogIn() throws Exception {
        // stopHttps() takes the licence lookup offline. startHttps() runs in finally, so the stub
        // is restored even when the await fails.
        stubs.stopHttps();
        try {
            consult(NIT);
            await(() -> activity.findViewById(R.id.TxtOk).getVisibility() == View.VISIBLE);
        } finally {
            stubs.startHttps();
        }
        // Without a RUNT answer the app still shows TxtOk, with this message, and lets the driver
        // go on.
        assertEquals("NO PUDIMOS VALIDAR TU LICENCIA EN ESTE MOMENTO!!!", text(R.id.TxtOk));
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(shown() instanceof LoginFragment);
        // The cedula stays editable on the login form, since no lookup confirmed it.
        assertTrue(activity.findViewById(R.id.TxtNit).isEnabled());
    }

    @Test
    public void registeredCedulaGoesToLogin() throws Exception {
        consult(NIT);
        await(() -> activity.findViewById(R.id.TxtOk).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.fab).performClick();
        await(() -> shown() instanceof LoginFragment);
        assertEquals(NIT, text(R.id.TxtNit));
        // For a cedula the driver server knows, the login form opens with the cedula filled in and
        // locked.
        assertFalse(activity.findViewById(R.id.TxtNit).isEnabled());
    }

    @Test
    public void unknownCedulaGoesToRegistrationPrefilled() throws Exception {
        consult("1015000333");
        await(() -> activity.findViewById(R.id.TxtOk).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.fab).performClick();
        await(() -> shown() instanceof RegisterTaxiFragment);
        assertEquals("1015000333", text(R.id.TxtNit));
        // For an unknown cedula, registration opens prefilled with the cedula and the name from
        // the licence record.
        assertEquals("PEDRO RUIZ", text(R.id.TxtName));
    }

    @Test
    public void serverErrorIsSaid() throws Exception {
        consult(NIT);
        await(() -> activity.findViewById(R.id.TxtOk).getVisibility() == View.VISIBLE);
        // Only the driver server is pointed at an unreachable port, after the licence check. The
        // fab's request therefore fails and the licence screen stays.
        app.d.Post("http://" + stubs.HOST + ":9/D247/");
        activity.findViewById(R.id.fab).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error de Comunicacion al Server", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof TaxistasActivityFragment);
    }
}
