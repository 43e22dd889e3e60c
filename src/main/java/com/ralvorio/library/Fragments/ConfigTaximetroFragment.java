/*
 * Shows the taximeter settings and the driver's details as labelled text lines. onCreateView takes
 * the application object, and onViewCreated uses it to read the stored taximeter parameters and
 * driver record from App.d. It then starts a PTaximetrosAsync request with the city name and fills
 * the labels at once, without waiting for that request. The labels therefore show the values read
 * just before the request started.
 */
package com.ralvorio.library.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvorio.library.AsyncTasks.PTaximetrosAsync;
import com.ralvorio.library.Entitys.Drivers;
import com.ralvorio.library.Entitys.PTaximetros;
import com.ralvorio.library.Library;
import com.ralvorio.library.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaximetroFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ConfigTaximetroFragment() {
        // Required empty public constructor
    }

    /**
     * Taximeter parameters read from App.d in onViewCreated and used only there to build the
     * labels.
     */
    PTaximetros mPTaximetros;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ConfigTaximetroFragment.
     */
    public static ConfigTaximetroFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than fields, because Android restores a
        // fragment's arguments when it recreates the fragment; onCreate reads them back.
        ConfigTaximetroFragment fragment = new ConfigTaximetroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and both params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // App must be set here, since onViewCreated runs after this and reads App.d and the IMEI
        // through it.
        App = (Library) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_config_taximetro, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Any exception, such as a null parameter or driver record, ends the filling at that
        // point. The labels after it keep their layout text.
        try {
            mPTaximetros = App.d.getPTaximetros();
            Drivers mDrivers = App.d.getDatosDriver();

            JSONObject mparams = new JSONObject();
            mparams.put("name", App.d.CityName());
            // The request runs on a background thread, so the labels below use mPTaximetros as
            // read above, not anything the request brings back.
            new PTaximetrosAsync(getActivity()).execute(mparams);

            TextView TxtFechaHora = (TextView) view.findViewById(R.id.TxtFechaHora);
            TextView TxtVersion = (TextView) view.findViewById(R.id.TxtVersion);
            TextView TxtBanderaso = (TextView) view.findViewById(R.id.TxtBanderaso);
            TextView TxtValorUnidads = (TextView) view.findViewById(R.id.TxtValorUnidads);
            TextView ConstantK = (TextView) view.findViewById(R.id.TxtConstantK);
            TextView ConstantW = (TextView) view.findViewById(R.id.TxtConstantW);
            TextView TxtDistanciaCambio = (TextView) view.findViewById(R.id.TxtDistanciaCambio);
            TextView TxtTiempoCambio = (TextView) view.findViewById(R.id.TxtTiempoCambio);
            TextView TxtVt = (TextView) view.findViewById(R.id.TxtVt);
            TextView TxtMac = (TextView) view.findViewById(R.id.TxtMac);

            TextView TxtEmail = (TextView) view.findViewById(R.id.TxtEmail);
            TextView TxtDriver = (TextView) view.findViewById(R.id.TxtDriver);
            TextView TxtPlaca = (TextView) view.findViewById(R.id.TxtPlaca);
            TextView TxtVin = (TextView) view.findViewById(R.id.TxtVin);
            TextView TxtIdT = (TextView) view.findViewById(R.id.TxtIdT);

            TxtFechaHora.setText("FECHA Y HORA :" + mPTaximetros.getCreatDate());
            TxtVersion.setText(App.Version());
            TxtBanderaso.setText("BANDERASO (Uni):" + mPTaximetros.getBanderazo());
            TxtValorUnidads.setText("VALOR UNIDAD ($):" + mPTaximetros.getValorUnidad());
            ConstantK.setText("CONSTANTE K :" + mPTaximetros.getConstantK());
            ConstantW.setText("CONSTANTE W :" + mPTaximetros.getConstantW());
            // The shown distance is the stored metre count plus 2, so a stored 78 is displayed as
            // 80.
            TxtDistanciaCambio.setText("DISTANCIA CAMBIO (Mt):" + (mPTaximetros.getNMetros() + 2));
            TxtTiempoCambio.setText("TIEMPO CAMBIO (Seg):" + mPTaximetros.getNSegundos());
            TxtVt.setText("VT (Km):" + mPTaximetros.getVelocidadCambio());
            // This label is fixed text and is not read from the device or the settings.
            TxtMac.setText("MacBt :8A-09-89...");

            TxtEmail.setText("IMEI :" + App.getIMEI());
            TxtDriver.setText("DRIVER :" + mDrivers.getNam());
            TxtPlaca.setText("PLACA :" + mDrivers.getPla());
            // The ID is GetCodigo applied to the IMEI with a fixed suffix appended, followed by an
            // ellipsis.
            TxtIdT.setText("ID-T :" + GetCodigo(App.getIMEI() + "8A0989") + "...");
            TxtVin.setText("VIN :" + App.getIMEI());

        } catch (JSONException e) {

        } catch (Exception e) {
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds a short code by taking the decimal text of the input's hashCode and dropping its
     * first six characters. A hash of 1234567890 yields "7890", and -123456789 yields "6789"
     * because the minus sign counts as a character. A hash text exactly six characters long yields
     * an empty string. A shorter one makes substring throw, and the method then returns "---".
     */
    private String GetCodigo(String IMEI8A0989) {
        String Codigo = "---";
        try {
            Codigo = (IMEI8A0989.hashCode() + "").substring(6);
        } catch (Exception e) {
        }
        return Codigo;
    }


}
