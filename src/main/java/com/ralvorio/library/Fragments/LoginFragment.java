/*
 * Driver login screen. newInstance stores a Nit, and onViewCreated uses it to choose between a
 * locked Nit field with the register button hidden or an editable field with it shown. The login
 * button checks that a password was typed, opens a progress dialog and runs ConsultDatos. That
 * background task sends the user, password and device id to the "Drivers/LoginDriver" endpoint
 * through ApiHttpAsync. On the UI thread it closes the dialog and either shows a message or stores
 * the driver data in App.d and replaces the Contentfragment container with RegisterTaxiFragment.
 * mProgressDialog is the state shared between the click handler that opens it and the task that
 * closes it.
 */
package com.ralvorio.library.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvorio.library.DialogFragments.RecoverPwd;
import com.ralvorio.library.Library;
import com.ralvorio.library.R;
import com.ralvorio.library.Utils.ApiHttpAsync;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {



    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Callers must pass a non-null Nit, because onViewCreated calls isEmpty on it. Pass "" when no
     * Nit is preset.
     */
    public static LoginFragment newInstance(String Nit) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("Nit", Nit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set here because the login click handler reads the IMEI through App.
        App = (Library) getActivity().getApplication();

        final EditText TxtNit = (EditText) view.findViewById(R.id.TxtNit);
        final EditText TxtPwd = (EditText) view.findViewById(R.id.TxtPwd);
        final Button BtnLogin = (Button) view.findViewById(R.id.BtnLogin);
        final Button BtnRecoverPwd = (Button) view.findViewById(R.id.BtnRecoverPwd);
        final Button BtnRegister = (Button) view.findViewById(R.id.BtnRegister);

        // A preset Nit is locked in place and focus moves to the password field. The register
        // button is hidden, since the user is already identified.
        if (!this.getArguments().getString("Nit").isEmpty()) {
            TxtNit.setText(this.getArguments().getString("Nit"));
            TxtNit.setEnabled(false);
            TxtPwd.requestFocus();
            BtnRegister.setVisibility(View.GONE);

        }
        else {
            TxtNit.setEnabled(true);
            BtnRegister.setVisibility(View.VISIBLE);
        }

        // The floating button belongs to the hosting activity's layout, not this fragment's. It is
        // hidden here but still gets an icon and a listener that opens registration with null
        // values, whereas the register button below passes empty strings.
        FloatingActionButton fabRegisterTaxiFragment =  (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fabRegisterTaxiFragment.setVisibility(View.GONE);
        fabRegisterTaxiFragment.setBackgroundResource(R.mipmap.ic_play);
        fabRegisterTaxiFragment.setImageResource(R.mipmap.ic_newuser);
        fabRegisterTaxiFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Snackbar.make(view, "REGISTRA TUS DATOS ", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                RegisterTaxiFragment mRegisterTaxiFragment = RegisterTaxiFragment.newInstance(null, null,null,true);
                getFragmentManager().beginTransaction().replace(R.id.Contentfragment, mRegisterTaxiFragment).commit();
            }
        });

        BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With an empty password the field only shows an error and no request is sent.
                    if (TxtPwd.getText().toString().isEmpty()) {
                        TxtPwd.setError("Digite la Contraseña", null);
                        TxtPwd.requestFocus();
                    } else {
                        // Stored in the shared field so ConsultDatos.onPostExecute can dismiss it
                        // when the response arrives.
                        mProgressDialog = ProgressDialog.show(getActivity(), null, "VALIDANDO", true);

                        JSONObject mparams = new JSONObject();
                        mparams.put("user", TxtNit.getText().toString());
                        mparams.put("pwd", TxtPwd.getText().toString());
                        mparams.put("DeviceId", App.getIMEI());
                        // The Nit and password go both into the JSON body and into the task, which
                        // hands them to the client as its credentials.
                        new ConsultDatos(TxtNit.getText().toString(), TxtPwd.getText().toString()).execute(mparams);
                    }

                } catch (JSONException e) {

                }
            }
        });

        BtnRecoverPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives a context before it is shown.
                RecoverPwd mRecoverPwd = new RecoverPwd();
                mRecoverPwd.setValue(getContext());
                mRecoverPwd.show(getActivity().getSupportFragmentManager(), null);
            }
        });

        BtnRegister.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 RegisterTaxiFragment mRegisterTaxiFragment = RegisterTaxiFragment.newInstance("", "", "", true);
                 getFragmentManager().beginTransaction().replace(R.id.Contentfragment, mRegisterTaxiFragment).commit();
             }
         });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Inner, non-static task, so it can reach the fragment's getContext, App, mProgressDialog and
     * getFragmentManager. It runs the login request off the UI thread and handles the reply on it.
     */
    public class ConsultDatos extends AsyncTask<JSONObject, Void, JSONObject> {
        public JSONObject result;
        public String Nit, Pwd;

        public ConsultDatos(String Nit, String Pwd) {
            this.Nit = Nit;
            this.Pwd = Pwd;
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Any failure in the request leaves result null, which onPostExecute reports as a
            // validation error.
            try {
                ApiHttpAsync client = new ApiHttpAsync(getContext(), "Drivers/LoginDriver");
                client.setUser(Nit);
                client.setPwd(Pwd);
                // Only the first parameter is sent; execute is given exactly one JSON object.
                this.result = client.Get(params[0]);
            } catch (Exception e) {
            }
            return this.result;
        }

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject success) {
            try {
                // Dismissed before branching so that every reply, successful or not, closes the
                // dialog.
                mProgressDialog.dismiss();
                if (success == null) {
                    Toast.makeText(getContext(), "Error al validar los datos", Toast.LENGTH_SHORT).show();
                } else {
                    // getString throws if "Nit" or "Nam" is missing from the reply. The catch
                    // below then swallows the error, and no message is shown.
                    String Nit = success.getString("Nit");
                    String Name = success.getString("Nam");
                    // A missing or JSON-null Nit, which arrives as the text "null", counts as a
                    // wrong user or password.
                    if (Nit != null && !"null".equals(Nit)) {
                        // "NoRegister" is the reply value for a user without an account, which
                        // gets a prompt to register instead of a login.
                        if (Nit.equals("NoRegister")) {
                            //No esta Registrado
                            Toast.makeText(getContext(), "El Usuario NO esta Registrado" + "\n" +
                                    "Porfavor Registrate" + "\n" +
                                    "Con el boton de Siguiente", Toast.LENGTH_SHORT).show();
                        } else {
                            //Registrado Correctamente
                            App.d.setDatosDriver(success);
                            // A registered driver's Nit and name are passed on with the
                            // registration flag false, after the full reply has been saved in
                            // App.d.
                            RegisterTaxiFragment mRegisterTaxiFragment = RegisterTaxiFragment.newInstance(Nit, Name,null, false);
                            getFragmentManager().beginTransaction().replace(R.id.Contentfragment, mRegisterTaxiFragment).commit();
                        }
                    } else
                        Toast.makeText(getContext(), "El Usuario o Contraseña estan Errada", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Runs in place of onPostExecute when the task is cancelled; it only shows a toast.
         */
        @Override
        protected void onCancelled() {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
        }

        /**
         * Reads the device id from TelephonyManager, which needs the phone-state permission.
         */
        public String getIMEI(Context context) {
            TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = mngr.getDeviceId();
            return imei;
        }

        /**
         * Formats the current moment in the default locale as year-month-day followed by 24-hour
         * time with seconds.
         */
        public String fechaHoraActual() {
            SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String output = formateador.format(Calendar.getInstance().getTime());
            return output;
        }

    }

}
