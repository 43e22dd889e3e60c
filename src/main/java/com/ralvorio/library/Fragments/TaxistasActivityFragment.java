/*
 * Checks a driver's licence by ID number against a remote licence lookup, then sends a qualifying
 * driver to login or registration. Pressing the consult button runs ConsultarPase, which starts
 * ValidaLicancia in the background. Its onPostExecute fills the result views and sets the shared
 * fields Isvalido and Nit. Nit decides what the activity's floating button does next: when set, it
 * starts ValidaDriverAsync, whose 1/0/-1 result picks LoginFragment, RegisterTaxiFragment or an
 * error toast. When Nit is null, the button goes straight to an empty LoginFragment. Both tasks
 * share mProgressDialog, which the caller opens and onPostExecute dismisses.
 */
package com.ralvorio.library.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvorio.library.DialogFragments.DialogTerminos;
import com.ralvorio.library.Library;
import com.ralvorio.library.R;
import com.ralvorio.library.Utils.ApiHttpAsync;

import it.sephiroth.android.library.tooltip.Tooltip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in public fields written by its inner AsyncTasks, so views and flags
 * are only touched on the main thread inside onPostExecute.
 */
public class TaxistasActivityFragment extends BaseFragment {

    public TaxistasActivityFragment() {
    }

    /**
     * Takes no arguments and puts nothing in a Bundle, so the fragment has no saved input and
     * starts each time from the empty form.
     */
    public static TaxistasActivityFragment newInstance() {
        TaxistasActivityFragment fragment = new TaxistasActivityFragment();
        return fragment;
    }

    /**
     * Request codes are passed to ActivityCompat.requestPermissions, so any result must be matched
     * by the hosting activity against the same values.
     */
    private static final int RC_HANDLE_GMS = 9001;
    // Permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Public key string, exposed for other classes to share one constant.
     */
    public static final String BarcodeObject = "Barcode";
    /**
     * Created with the fragment instance, so each new instance holds its own native tone generator
     * until onDestroy releases it.
     */
    final ToneGenerator Tonog =  new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    /**
     * Set only by the licence loop when a qualifying, non-expired licence is found; reset in
     * onStart and before each query.
     */
    public boolean Isvalido=false;
    public String Licencia;
    public String Name;
    public TextView TxtnLic,TxtCategoria,TxtFVencimiento,TxtMultas,TxtVEstado,TxtOk;
    public EditText TxtVCedula;
    public TextView TxtVNombres;
    public ProgressDialog mProgressDialog;
    public ImageView ImgMulta,ImgStado,ImgLic,ImgCt,ImgVenci;
    private static final String TAG = "TAXI SCANNER";
    public ScrollView Scrollview;
    private LinearLayout LLayoutMsgValidar;
    public FloatingActionButton fabMain;
    /**
     * Holds the trimmed ID number only after a successful licence check. Null means the floating
     * button falls back to plain login.
     */
    public String Nit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_taxistas, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        try {
            // App is declared in BaseFragment; onStart reads App.d, so this assignment must
            // succeed before the fragment starts.
            App = (Library) getActivity().getApplication();
            TxtVCedula = (EditText) view.findViewById(R.id.TxtVCedula);
            TxtVNombres = (TextView) view.findViewById(R.id.TxtVNombres);
            TxtMultas = (TextView) view.findViewById(R.id.TxtMultas);
            TxtOk = (TextView) view.findViewById(R.id.TxtOk);
            TxtOk.setVisibility(View.GONE);
            TxtnLic = (TextView) view.findViewById(R.id.TxtnLic);
            TxtCategoria= (TextView) view.findViewById(R.id.TxtCategoria);
            TxtVEstado= (TextView) view.findViewById(R.id.TxtVEstado);
            TxtFVencimiento= (TextView) view.findViewById(R.id.TxtFVencimiento);
            ImgMulta= (ImageView) view.findViewById(R.id.ImgMulta);
            ImgLic= (ImageView) view.findViewById(R.id.ImgLic);
            ImgCt= (ImageView) view.findViewById(R.id.ImgCt);
            ImgStado= (ImageView) view.findViewById(R.id.ImgStado);
            ImgVenci= (ImageView) view.findViewById(R.id.ImgVenci);
            ImageButton BtnConsiultar = (ImageButton) view.findViewById(R.id.BtnConsiultar);
            LLayoutMsgValidar = (LinearLayout) view.findViewById(R.id.LLayoutMsgValidar);
            TextView TxtTerminos = (TextView) view.findViewById(R.id.TxtTerminos);
            Scrollview = (ScrollView) view.findViewById(R.id.Scrollview);
            // The result area and the success text stay hidden until a licence reply arrives and
            // onPostExecute makes them visible.
            Scrollview.setVisibility(View.GONE);
            // The floating button belongs to the activity, not to this layout. Its icon,
            // visibility and listener are overwritten here, so any earlier fragment's setup for it
            // is replaced.
            fabMain = (FloatingActionButton) getActivity().findViewById(R.id.fab);
            fabMain.setImageResource(R.mipmap.ic_buscar);
            fabMain.hide();

            // One listener serves both outcomes of the licence check, branching on Nit, which
            // onPostExecute set before showing the button.
            fabMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nit is non-null only after ValidaLicancia found a qualifying licence. Then
                    // the server is asked whether this ID is already a registered driver.
                    if(Nit!=null) {
                        try {

                            // Opened before the task runs; ValidaDriverAsync.onPostExecute
                            // dismisses this same field.
                            mProgressDialog = ProgressDialog.show(getActivity(), null, "CONSULTANDO", true);
                            JSONObject mParams=new JSONObject();
                            mParams.put("nit",Nit);

                            // Only the "nit" key is sent; the server's reply decides between login
                            // and registration.
                            new ValidaDriverAsync(getContext()).execute(mParams);
                        } catch (JSONException e) {

                        }
                    }else{
                        // Failed or unverified checks land here with an empty argument, so login
                        // opens without a prefilled ID.
                        LoginFragment mLoginFragment = LoginFragment.newInstance("");
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.Contentfragment, mLoginFragment)
                                .commit();
                    }
                }
            });
            // The consult button always starts a fresh check; ConsultarPase validates the input
            // first.
            BtnConsiultar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsultarPase();
                }
            });
            TxtTerminos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the terms page in whatever app handles ACTION_VIEW for that URL.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://provider.example/d247/TERMINOSYCONDICIONESAPP.htm"));
                    startActivity(browserIntent);

                }
            });
        }catch (Exception ex){
            // If any view lookup throws, the listeners above may be missing, and the method
            // returns without calling super.onViewCreated.
            return;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /*
    * Las operaciones siguientes se ejecutarán en Main Thread (UI Thread).
    * Esto significa que evitar todos los cálculos pesados y bloqueo de llamadas.
	* */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resetting on every start means returning to the fragment never keeps an earlier verdict.
        Isvalido=false;

        // The terms dialog is shown on each start until App.d.IsTerminos1() returns true; App.d is
        // passed to the dialog along with the page to show.
        if (!App.d.IsTerminos1()) {
            DialogTerminos mDialogTerminos = new DialogTerminos();
            mDialogTerminos.setValue("http://provider.example/d247/AcuerdoT%C3%A9rminosyCondicionesDriver24_7.htm",App.d);
            mDialogTerminos.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Runs one licence query for the typed ID; its results arrive later in
     * ValidaLicancia.onPostExecute.
     */
    private void ConsultarPase() {

        // Only an empty field is rejected; whitespace-only input passes here and is sent as an
        // empty number after trim.
        if(TxtVCedula.getText().toString().isEmpty()){
            TxtVCedula.setError("Digite su numero de Cedula",null);
            TxtVCedula.requestFocus();
        }else{
            TxtOk.setVisibility(View.GONE);
            // Each query gives its own verdict: nothing of an earlier one carries over.
            Isvalido=false;
            Nit=null;
            fabMain.hide();
            // Request body for the lookup: document type "C", the trimmed ID number and fixed
            // imei, idagente and menu values sent with every query.
            JSONObject Params = new JSONObject();
            try {
                Params.put("tipoDocumento","C");
                Params.put("noDocumento", TxtVCedula.getText().toString().trim());
                Params.put("imei", "7777777777");
                Params.put("idagente", "777");
                Params.put("menu", "2");
                // The dialog is assigned just after execute. This still works because
                // onPostExecute is posted to the main thread and cannot run before this click
                // handler returns.
                new ValidaLicancia(getContext())
                        .execute(Params);
                // This dialog must exist before onPostExecute runs, since that method dismisses it
                // unconditionally.
                mProgressDialog = ProgressDialog.show(getActivity(), null, "VALIDANDO", true);
                App.trackEvent("Consultar", "Locancia-runt", "Taxi:" + TxtVCedula.getText().toString().trim());
            } catch (JSONException e) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Asks for the camera permission directly when Android says no rationale is needed.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // shouldShowRequestPermissionRationale is false on a first request or after "don't ask
        // again", so the request is made at once in those cases.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        // Captured as a final local so the click listener can reach the activity from inside the
        // anonymous class.
        final Activity thisActivity = getActivity();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

    }
    /*
    * Las operaciones siguientes se ejecutarán en Main Thread (UI Thread).
    * Esto significa que evitar todos los cálculos pesados y bloqueo de llamadas.
	* */
    @Override
    public void onResume() {
        super.onResume();

    }
/*
    * Las operaciones siguientes se ejecutarán en Main Thread (UI Thread).
    * Esto significa que evitar todos los cálculos pesados y bloqueo de llamadas.
	* */
    @Override
    public void onPause() {
        super.onPause();
    }
/*
    * Las operaciones siguientes se ejecutarán en Main Thread (UI Thread).
    * Esto significa que evitar todos los cálculos pesados y bloqueo de llamadas.
	* */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the tone generator's native resources; it is created once per instance, so it is
        // released once here.
        Tonog.release();
    }

    /**
     * Turns a zero-terminated byte buffer into text. Non-positive bytes are skipped, a zero byte
     * ends the scan, and runs of spaces collapse to one. Example: bytes for "AB   C" then 0 give
     * "AB C", because Sp counts 1, 2, 3 on the spaces and only the first one is appended. The loop
     * bound is length - 1, so the final byte is never read.
     */
    public String convert(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        int Sp=0;
        for (int i = 0; i < data.length - 1; i++) {
            // Negative bytes (values above 127 when read as signed) are dropped, and they do not
            // reset the space counter.
            if(data[i]>0) {
                if ((char) data[i] == ' ') {
                    Sp++;
                } else{
                    Sp=0;
                }

                // Sp is 1 on the first space of a run and higher on the following ones, so exactly
                // one space survives.
                if (Sp <= 1) {
                    sb.append((char) data[i]);
                }

            }
            // Checked after the copy step, so a zero byte ends the string without being appended.
            if (data[i] == 0) {
                break;
            }

        }

        return sb.toString();

    }
    /**
     * Turns a zero-terminated byte buffer into text with its leading '0' characters removed.
     * Example: "00120" then 0 gives "120": the two leading zeros raise Sp, '1' sets isInit, and
     * the later '0' is kept. An all-zero-digit buffer returns an empty string.
     */
    public String convertId(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        int Sp=0;
        boolean isInit=false;
        for (int i = 0; i < data.length; i++) {
            if(data[i]>0) {
                // Once isInit is true, every later '0' falls to the else branch and is kept.
                if ((char) data[i] == '0' && !isInit) {
                    Sp++;
                } else {
                    isInit = true;
                    Sp=0;
                }

                // Sp stays 0 from the first non-'0' character onward, so everything after the
                // leading zeros is appended.
                if (Sp == 0) {
                    sb.append((char) data[i]);
                }

            }
            if (data[i] == 0) {
                break;
            }

        }

        return sb.toString();

    }

    /**
     * Sends the lookup body from ConsultarPase and returns the server's JSON with an added boolean
     * "Error" key, which onPostExecute reads to choose between the failure and result branches.
     */
    public class ValidaLicancia extends AsyncTask<JSONObject, Void, JSONObject> {
        JSONObject Result;
        ApiHttpAsync aClient;
        Context context;

        public ValidaLicancia(Context context) {
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            try {

                    // The client is built on the background thread with the fragment's context, so
                    // the network call never runs on the UI thread.
                    aClient = new ApiHttpAsync(context);

                    aClient.setUrl("https://www.runt.com.co/consultamovil/publico/personas/");
                    JSONObject jsonObjectResponse= aClient.PostRunt(params[0]);
                    // A null reply from PostRunt is treated like a failed call and reported as
                    // Error=true.
                    if (jsonObjectResponse==null) {
                        // Creating Json object
                        jsonObjectResponse = new JSONObject();
                        // Putting key-value pairs in json objects and returning the result json
                        jsonObjectResponse.put("Error", true);
                        Result = jsonObjectResponse;
                    } else {
                        try {
                            // Tags a real reply so onPostExecute knows the remaining keys can be
                            // parsed.
                            jsonObjectResponse.put("Error", false);
                            Result= jsonObjectResponse;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the call also becomes an object with Error=true, so the
                    // UI shows the "could not validate" message instead of staying blank.
                    try {

                        JSONObject keyValuesJson = new JSONObject();

                        // Putting key-value pairs in json objects and returning the result json
                        keyValuesJson.put("Error", true);
                        Result= keyValuesJson;
                    } catch (JSONException f) {
                    }
                }

            // Result stays null only if building the error object itself failed; onPostExecute
            // then skips both branches and only closes the dialog.
            return Result;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Closed first, whatever the result, so the user is never left behind a spinner.
            mProgressDialog.dismiss();
            try {

                // On failure Nit is cleared and the button is still offered, so the user can
                // continue to plain login without a verified licence.
                if(jsonObject!=null && jsonObject.getBoolean("Error")){
                    Nit=null;
                    fabMain.show();
                    LLayoutMsgValidar.setVisibility(View.GONE);
                    Scrollview.setVisibility(View.VISIBLE);
                    TxtOk.setVisibility(View.VISIBLE);
                    TxtOk.setTextColor(getResources().getColor(R.color.colorSgreen));
                    TxtOk.setText("NO PUDIMOS VALIDAR TU LICENCIA EN ESTE MOMENTO!!!");
                    ImgCt.setImageResource(R.mipmap.ic_ok);
                    // Short tooltip over the button
                    Tooltip.make(getContext(),
                            new Tooltip.Builder()
                                    .anchor(fabMain, Tooltip.Gravity.TOP)
                                    .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, -1)
                                    .text("PRESIONE CONTINUAR!")
                                    .withArrow(true)
                                    .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                    .build()
                    ).show();
                    // The icon swap tells the user the button now continues rather than searches;
                    // the listener is the same one set in onViewCreated.
                    fabMain.setImageResource(R.mipmap.ic_continuar);
                }
            else if (jsonObject!=null && !jsonObject.getBoolean("Error")) {
                    try {

                        // The name is tested as a string, so a JSON null, which getString renders
                        // as "null", is treated as no record found.
                        if(jsonObject.getString("nombres").contains("null")){
                            Toast.makeText(context, "No hay Registro!!", Toast.LENGTH_SHORT).show();
                        }else {

                            TxtVNombres.setText(jsonObject.getString("nombres"));
                            // "multa" is re-parsed from its string form, so it works whether the
                            // server sent an object or a JSON string.
                            JSONObject jsonObjectMunta=new JSONObject(jsonObject.get("multa").toString());
                            // The fines field is inverted: paz y salvo "SI" means no pending
                            // fines, so it shows "NO" with the OK icon.
                            TxtMultas.setText( jsonObjectMunta.getString("estadoPazSalvo").equals("SI") ? "NO": "SI" );
                            ImgMulta.setImageResource(jsonObjectMunta.getString("estadoPazSalvo").equals("SI") ? (R.mipmap.ic_ok) :(R.mipmap.ic_rok));
                            JSONObject jsonLicencia = new JSONObject(jsonObject.get("licencia").toString());
                            // The loop bound comes from totalLicencias, not from the array length,
                            // so the two must agree or getJSONObject throws and the rest of the
                            // update is skipped.
                            int TotalLic = jsonLicencia.getInt("totalLicencias");

                            JSONArray Licencias = jsonLicencia.getJSONArray("licencias");
                            // Every licence overwrites the same views. The screen shows the first
                            // qualifying licence, or the last one checked when none qualifies.
                            // Example: [A2 VIGENTE, C2 VENCIDA, C1 VIGENTE] shows A2, then C2,
                            // then stops on C1 with Isvalido true.
                            for (int j = 0; j < TotalLic; j++) {
                                JSONObject mLicencia = Licencias.getJSONObject(j);
                                TxtnLic.setText( mLicencia.optString("noLicencia"));
                                // optString gives an empty string for a missing or null number,
                                // while isNull picks the failure icon for that same case.
                                ImgLic.setImageResource(mLicencia.isNull("noLicencia") ? (R.mipmap.ic_rok) :(R.mipmap.ic_ok));
                                TxtCategoria.setText(mLicencia.getString("categoria"));
                                TxtVEstado.setText(mLicencia.getString("estado"));
                                // Only the exact state "VENCIDA" counts as expired; any other
                                // state shows the OK icon.
                                ImgStado.setImageResource(mLicencia.getString("estado").equals("VENCIDA") ? (R.mipmap.ic_rok) :(R.mipmap.ic_ok));
                                try {
                                    TxtFVencimiento.setText(mLicencia.getString("fechaVencimiento"));
                                }catch (Exception ex){

                                }
                                ImgCt.setImageResource(R.mipmap.ic_ok);

                                // A licence qualifies when its category is C1, C2, C3, 04, 05 or
                                // 06 and its state is not "VENCIDA"; the first match ends the
                                // loop.
                                if ((mLicencia.getString("categoria").equals("C1") || mLicencia.getString("categoria").equals("C2") || mLicencia.getString("categoria").equals("C3") ||
                                        mLicencia.getString("categoria").equals("04") || mLicencia.getString("categoria").equals("05") || mLicencia.getString("categoria").equals("06"))
                                         && !mLicencia.getString("estado").equals("VENCIDA")
                                        ) {
                                    Isvalido=true;

                                    break;
                                }
                            }
                            // With no qualifying licence the fields stay filled but the button
                            // stays hidden from ConsultarPase, so the user can only search again.
                            if (Isvalido){
                                // Nit is read from the field now, so editing the ID afterwards
                                // does not change which number is sent to the driver check.
                                Nit=TxtVCedula.getText().toString().trim();
                                fabMain.show();
                                LLayoutMsgValidar.setVisibility(View.GONE);
                                Scrollview.setVisibility(View.VISIBLE);
                                TxtOk.setVisibility(View.VISIBLE);
                                TxtOk.setTextColor(getResources().getColor(R.color.colorSgreen));
                                TxtOk.setText("SU LICENCIA CUMPLE CON LOS REQUISITOS");
                                ImgCt.setImageResource(R.mipmap.ic_ok);
                                // Short tooltip over the button
                                Tooltip.make(getContext(),
                                        new Tooltip.Builder()
                                                .anchor(fabMain, Tooltip.Gravity.TOP)
                                                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, -1)
                                                .text("PRESIONE CONTINUAR!")
                                                .withArrow(true)
                                                .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                                .build()
                                ).show();
                                fabMain.setImageResource(R.mipmap.ic_continuar);


                            }

                        }

                    } catch (JSONException e) {

                    }

                }
            } catch (JSONException e) {
                }

        }
    }
    /**
     * Asks the server whether the verified ID belongs to an existing driver. It maps the reply to
     * 1 (yes), 0 (no) or -1 (call failed), and onPostExecute routes on that value.
     */
    public class ValidaDriverAsync extends AsyncTask<JSONObject, Void, Integer> {
        Integer Result;
        Context context;

        public ValidaDriverAsync(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(JSONObject... params) {
            try {
                // The client is built for the "Drivers/ValidaDriver" path and given the user and
                // password that GetString sends with the request.
                ApiHttpAsync aClient = new ApiHttpAsync(context, "Drivers/ValidaDriver");
                aClient.setUser("API_USER");
                aClient.setPwd("API_PASSWORD");
                try {
                    // Boolean.valueOf accepts only "true" in any letter case; any other text,
                    // including null, becomes 0 and leads to registration.
                    Result = Boolean.valueOf(aClient.GetString(params[0])) ? 1 : 0;
                } catch (Exception e) {
                    // Only an exception from the call itself gives -1; an unexpected reply body
                    // still yields 0.
                    Result = -1;
                }
            } catch (Exception ex) {
                return -1;
            }
            return Result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The progress dialog opened by the floating button's listener is closed here for
            // every outcome.
            mProgressDialog.dismiss();
            try {

                // An existing driver goes to login with the ID prefilled, replacing this fragment
                // in the same container.
                if (result == 1) {
                    LoginFragment mLoginFragment = LoginFragment.newInstance(TxtVCedula.getText().toString().trim());
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.Contentfragment, mLoginFragment)
                            .commit();
                } else if (result == 0) {
                    // A new driver goes to registration with the ID, name and licence number that
                    // the licence check put in the views, plus the flag true.
                    RegisterTaxiFragment mRegisterTaxiFragment = RegisterTaxiFragment.newInstance(TxtVCedula.getText().toString().trim(), TxtVNombres.getText().toString(),TxtnLic.getText().toString(),true);
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.Contentfragment, mRegisterTaxiFragment)
                            .commit();

                } else if (result == -1) {
                    // A communication failure keeps the user on this screen, where the button can
                    // be pressed again to retry.
                    Toast.makeText(context, "Error de Comunicacion al Server", Toast.LENGTH_LONG).show();
                }

            }catch (Exception ex){

            }
        }
    }

}
