/*
 * Reaches the login form through the licence screen with the licence lookup offline, then
 * exercises login, password recovery, registration and the photo upload against the stub server.
 * loginScreen() and registrationScreen() set up the starting screen; type(), error() and logIn()
 * act on fields by id. Each test checks three things: the fragment shown, the driver stored in
 * app.d, and what the stub server recorded (driver records, recoveries, uploads).
 */
package com.ralvorio.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvorio.library.Fragments.InitFragment;
import com.ralvorio.library.Fragments.LoginFragment;
import com.ralvorio.library.Fragments.RegisterTaxiFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, password recovery, registration and the driver photo. */
public class LoginRegisterTest extends AppTest {

    private MainActivity activity;

    /** The login screen with an empty cedula, as the licence screen opens it when RUNT is away. */
    private void loginScreen() throws Exception {
        app.d.IsTerminos1(true);
        activity = start();
        // With the lookup offline the verdict still appears and the fab leads to the login form.
        // startHttps() in finally restores the stub even if the wait fails.
        stubs.stopHttps();
        try {
            type(R.id.TxtVCedula, NIT);
            activity.findViewById(R.id.BtnConsiultar).performClick();
            await(() -> activity.findViewById(R.id.TxtOk).isShown());
        } finally {
            stubs.startHttps();
        }
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    private void registrationScreen() throws Exception {
        loginScreen();
        // BtnRegister on the login form swaps in the registration form, and idle() runs that
        // transaction.
        activity.findViewById(R.id.BtnRegister).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field shows no error, so "no error" can be asserted as null.
        return error == null ? null : error.toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.Contentfragment);
    }

    private void logIn(String nit, String pwd) {
        type(R.id.TxtNit, nit);
        type(R.id.TxtPwd, pwd);
        activity.findViewById(R.id.BtnLogin).performClick();
    }

    @Test
    public void logInStoresTheDriverAndOpensTheUpdateForm() throws Exception {
        loginScreen();
        logIn(NIT, "1234");
        // A successful login opens RegisterTaxiFragment, filled from the stored driver, for
        // updating the record.
        await(() -> shown() instanceof RegisterTaxiFragment);
        assertEquals("CARLOS PEREZ", app.d.getDatosDriver().getNam());
        assertEquals(NIT, ((EditText) activity.findViewById(R.id.TxtNit)).getText().toString());
        assertEquals("ABC123", ((EditText) activity.findViewById(R.id.TxtPlaca)).getText().toString());
        // The server's driver record now holds this device's id under Gcm.
        assertEquals(IMEI, stubs.app.driverByNit(NIT).getString("Gcm"));
    }

    @Test
    public void loginOutcomes() throws Exception {
        loginScreen();
        logIn(NIT, "");
        // An empty password is refused on the field itself.
        assertEquals("Digite la Contraseña", error(R.id.TxtPwd));

        logIn("11111", "1234");
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El Usuario NO esta Registrado"));

        // Reset so the next wait sees the wrong-password toast, not the one left by the
        // unregistered user.
        ShadowToast.reset();
        logIn(NIT, "9999");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("El Usuario o Contraseña estan Errada", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof LoginFragment);
        // A failed login stores no driver.
        assertNull(app.d.getDatosDriver());
    }

    @Test
    public void recoverPasswordSendsTheEmail() throws Exception {
        loginScreen();
        activity.findViewById(R.id.BtnRecoverPwd).performClick();
        idle();
        // Recreating the activity checks that the recovery dialog is restored; afterwards it is
        // the second attached fragment.
        main.recreate(); // turned: the system brings the dialog back
        activity = main.get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
        ((EditText) dialog.getDialog().findViewById(R.id.TxtEmail)).setText("carlos.perez@example.com");
        dialog.getDialog().findViewById(R.id.BtnRecoverPwd).performClick();
        // The stub records each recovery email, and the toast confirms the request.
        await(() -> stubs.app.recoveries.contains("carlos.perez@example.com"));
        assertEquals("Te enviamos la contraseña al email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationChecksEachFieldInOrder() throws Exception {
        registrationScreen();
        int[] fields = {R.id.TxtNit, R.id.TxtName, R.id.TxtPwd, R.id.TxtPlaca, R.id.TxtCelular, R.id.TxtEmail};
        String[] errors = {"Digite su Numero de Cedula", "Digite sus Nombres", "Digite una  Contraseña", "Digite la Placa",
                "Digite su # de Calular", "Digite un Email de contacto"};
        // The email is cleared so that the last pass also starts from an empty field.
        type(R.id.TxtEmail, "");
        // Each pass clicks the fab with fields 0 to i-1 filled and field i empty, and expects the
        // error on field i. Filling field i with "x" lets the next pass reach field i+1; for
        // example, on the third pass the cedula and name are set, so the error lands on TxtPwd.
        for (int i = 0; i < fields.length; i++) {
            activity.findViewById(R.id.fab).performClick();
            assertEquals(errors[i], error(fields[i]));
            type(fields[i], "x");
        }
    }

    @Test
    public void registerStoresTheDriverAndOpensTheDriverHome() throws Exception {
        registrationScreen();
        type(R.id.TxtNit, "1015000333");
        type(R.id.TxtName, "PEDRO RUIZ");
        type(R.id.TxtPwd, "5678");
        type(R.id.TxtPlaca, "XYZ987");
        type(R.id.TxtCelular, "3109876543");
        type(R.id.TxtEmail, "pedro@example.com");
        activity.findViewById(R.id.fab).performClick();
        // IsTaxista turns true once registration completes; the server's record keeps the plate
        // under Pla.
        await(app.d::IsTaxista);
        JSONObject stored = stubs.app.driverByNit("1015000333");
        assertEquals("XYZ987", stored.getString("Pla"));
        assertEquals("PEDRO RUIZ", app.d.getDatosDriver().getNam());
        assertTrue(shown() instanceof InitFragment);
        // Registration ends on InitFragment, with the activity finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driverPhotoIsUploadedAndShownBack() throws Exception {
        registrationScreen();
        // The upload is named after the cedula, so the cedula is typed before the photo is taken.
        type(R.id.TxtNit, "1015000555");
        activity.findViewById(R.id.fabRegisterTaxiFragment).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera request is answered by writing a 64x48 JPEG at app.d's photo path and then
        // returning RESULT_OK.
        File photo = new File(app.d.Ruta_Fotos());
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The result triggers an upload, which the stub stores as the cedula plus .jpg.
        File uploaded = new File(stubs.uploads, "1015000555.jpg");
        await(uploaded::isFile);

        // The local photo path is cleared and the form is rebuilt for the same cedula; the
        // drawable must then match the 64-pixel width of the uploaded file.
        app.d.Ruta_Fotos("");
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.Contentfragment, RegisterTaxiFragment.newInstance("1015000555", "", "", true)).commit();
        idle();
        ImageView image = (ImageView) activity.findViewById(R.id.ImgDriver);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertFalse(uploaded.length() == 0);
    }
}
