/*
 * Runs the driver-facing screen. It shows whether the driver is available or busy, a pending
 * service offer with a countdown from 10, the current speed in km/h and the details of an assigned
 * service, and it sends the driver's choices to the server through async tasks. Server and
 * location events arrive as local broadcasts and are routed by action in one receiver, while the
 * shared state lives in App.d, which onStart reads to repaint the screen and restore an offer or a
 * confirmed service. Three Timers drive the flow: the offer countdown, a 10-second deadline after
 * a reservation tap that the OnSsd broadcast cancels, and a 15-minute return from busy to
 * available. Timer callbacks post to the handler so that view changes run on its looper, and
 * onDestroy cancels the timers and unregisters the receiver.
 */
package com.ralvorio.library.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvorio.library.AsyncTasks.AlertaToUser;
import com.ralvorio.library.AsyncTasks.DistancematrixAsync;
import com.ralvorio.library.AsyncTasks.SendFlagAsync;
import com.ralvorio.library.AsyncTasks.ServicsPositive;
import com.ralvorio.library.AsyncTasks.SetCurrentServices;
import com.ralvorio.library.AsyncTasks.StateUpdateAsync;
import com.ralvorio.library.DialogFragments.AlertConfirServis;
import com.ralvorio.library.DialogFragments.AlertaNotification;
import com.ralvorio.library.DialogFragments.DialogMessages;
import com.ralvorio.library.DialogFragments.StateDialog;
import com.ralvorio.library.Entitys.BasePublicServices;
import com.ralvorio.library.Entitys.PTaximetros;
import com.ralvorio.library.Interface.IEventDialog;
import com.ralvorio.library.Interface.IEventDialogServics;
import com.ralvorio.library.Interface.IEventDialogoSendFlag;
import com.ralvorio.library.Interface.IEventDistanceMatrix;
import com.ralvorio.library.Interface.IEventsAsync;
import com.ralvorio.library.Library;
import com.ralvorio.library.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in onViewCreated, and most handlers read or write the shared state in App.d
 * rather than fields of this class.
 */
public class InitFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate: param1 is read back into orientation and
     * param2 into mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PERMISSION_REQUEST_CAMERA = 0;
    private String mParam2;
    public int orientation;
    public TextView TxtServicioAddress, TxtPasajero, TxtPropina;
    public TextView TxtValueProBar, TxtValueProBarKH, TxtTiempoDistance;
    public ProgressBar ProBarAceparServices, ProBarKH, ProBarTimeServics;
    private PTaximetros mPTaximetros;
    private TextView TxtFormaPago;
    private ProgressBar PBarEstate;
    private AlertConfirServis mAlertConfirServis;
    /**
     * Seconds left on the offer countdown. startTimerServics and stopTimerServics reset it to 10,
     * and each countdown tick lowers it by one.
     */
    public int nTimerServics;
    /**
     * Offer countdown timer, null when no countdown runs; both the stop method and the expiry
     * branch null it after cancelling.
     */
    private Timer TimerServics;
    /**
     * One-shot return to the available state, scheduled 15 minutes after the driver goes busy. It
     * is null when none is pending, and startTimerState relies on that to avoid scheduling a
     * second one.
     */
    private Timer TimerTaskState;
    /**
     * Deadline timer started after a reservation request. The OnSsd broadcast or the timer's own
     * first run cancels it.
     */
    private Timer TimerSetServics;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment. Every Timer callback below posts through it so views are touched on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Belongs to the activity layout, not to this fragment's view.
     */
    public FloatingActionButton fab;
    public Button BtnTaximetro, BtnChangeState;
    /**
     * The values go into the arguments Bundle, which the fragment keeps across recreation, and
     * onCreate reads them back.
     */
    public static InitFragment newInstance(int param1, String param2) {
        InitFragment fragment = new InitFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public InitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens here, before any view exists, and lasts until onDestroy. All seven
        // actions share mBroadcastReceiver, which switches on the action, and the single
        // unregisterReceiver call in onDestroy removes every one of these filters.
        super.onCreate(savedInstanceState);
        // Register mBroadcastReceiver to receive messages.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.ralvorio.action.onNotification"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.ralvorio.action.onLocationChanged"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.ralvorio.action.onConnected"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.ralvorio.action.onAlertServices"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.ralvorio.action.OnSsd"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.ralvorio.action.OnCancelServices"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("com.ralvorio.action.onZona"));

        // Without arguments, orientation stays 0 and mParam2 stays null.
        if (getArguments() != null) {
            orientation = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // App is the application object cast to Library; every click handler, receiver branch and
        // timer below reads App.d through it.
        App = (Library) getActivity().getApplication(); //get the application object
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_initv, container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // One non-cancelable confirmation dialog is made per view creation. PanelConfirServics
        // reuses it and only refills its arguments and listener.
        mAlertConfirServis = new AlertConfirServis();
        mAlertConfirServis.setCancelable(false);

        ProBarTimeServics = (ProgressBar) view.findViewById(R.id.ProBarTimeServics);
        TxtValueProBar = (TextView) view.findViewById(R.id.TxtValueProBar);
        TxtValueProBarKH = (TextView) view.findViewById(R.id.TxtValueProBarKH);
        ProBarKH = (ProgressBar) view.findViewById(R.id.ProBarKH);
        PBarEstate = (ProgressBar) view.findViewById(R.id.PBarEstate);

        TxtServicioAddress = (TextView) view.findViewById(R.id.TxtServicioAddress);
        TxtPropina = (TextView) view.findViewById(R.id.TxtPropina);
        TxtFormaPago = (TextView) view.findViewById(R.id.TxtFormaPago);
        TxtPasajero = (TextView) view.findViewById(R.id.TxtPasajero);
        ProBarAceparServices = (ProgressBar) view.findViewById(R.id.ProBarAceparServices);
        BtnTaximetro = (Button) view.findViewById(R.id.BtnTaximetro);
        TxtTiempoDistance = (TextView) view.findViewById(R.id.TxtTiempoDistance);
        BtnChangeState = (Button) view.findViewById(R.id.BtnChangeState);


        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it during a
        // state change does not shift the other views.
        PBarEstate.setVisibility(View.INVISIBLE);

        // The button is looked up on the activity, so each time this view is created it is reset
        // to the play icon and given a new listener.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setImageResource(R.mipmap.ic_play);
        fab.show();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no confirmed service, a tap opens the state dialog (available, busy or a
                // road flag); with one, it reopens the service panel. BtnChangeState below makes
                // the same choice.
                if (!App.d.IsServicsActivoDriver())
                    DialogCambioState(view);
                else
                    PanelConfirServics();
            }
        });
        BtnChangeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!App.d.IsServicsActivoDriver())
                    DialogCambioState(view);
                else
                    PanelConfirServics();

            }
        });

        // The reservation spinner shows only while a reservation request is in flight.
        ProBarAceparServices.setVisibility(View.GONE);

        Button BtnNameDriver = (Button) view.findViewById(R.id.BtnNameDriver);
        BtnNameDriver.setText(App.d.getDatosDriver().getNam());


        TxtServicioAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {


                    // A tap reserves only while an offer is showing and no service is confirmed;
                    // in any other case it does nothing.
                    if (!App.d.IsServicsActivoDriver()) {

                        if (App.d.IsAlertaActivo()) {

                            // Stopping the countdown first keeps its expiry from wiping the panel
                            // while the reservation is pending. Clearing the alert flag keeps
                            // onStart from showing the offer again.
                            stopTimerServics();
                            ProBarAceparServices.setVisibility(View.VISIBLE);

                            App.d.IsAlertaActivo(false);

                            JSONObject mRequestParams = new JSONObject();
                            mRequestParams.put("DeviceId", App.getIMEI());
                            mRequestParams.put("Ids", App.d.getPublicServices().getId());

                            // The request carries the device id and the offered service id. The
                            // server's decision arrives later as the OnSsd broadcast, while
                            // onError here means the request failed and is shown to the driver as
                            // the service already being taken.
                            final SetCurrentServices MSetCurrentServices = new SetCurrentServices(getContext());
                            MSetCurrentServices.execute(mRequestParams);
                            MSetCurrentServices.setOnEvent(new IEventsAsync() {
                                @Override
                                public void onResult(String result) {

                                    ProBarAceparServices.setVisibility(View.GONE);

                                }

                                @Override
                                public void onError() {

                                    ProBarAceparServices.setVisibility(View.GONE);
                                    AlertNoConfirServics("EL SERVICIO YA FUE ASIGNADO\nA OTRO CONDUCTOR");

                                }
                            });

                            // Starts the 10-second deadline. If no OnSsd broadcast arrives by
                            // then, the panel reports the service as assigned to another driver.
                            startTimerSetServics();

                            App.trackEvent("Sevicios", "Boton - Reservar", "Taxi:" + App.getIMEI());

                        }
                    }

                } catch (JSONException e) {
                    // A JSON failure while building the request only hides the spinner; by then
                    // the countdown may already be stopped and the alert flag cleared.
                    ProBarAceparServices.setVisibility(View.GONE);
                }

            }
        });

        BtnTaximetro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only parameters that exist and are marked inactive block the taximeter. With
                // null parameters it opens.
                mPTaximetros = App.d.getPTaximetros();
                if (mPTaximetros != null && !mPTaximetros.getIsActivo()) {
                    Toast.makeText(getActivity().getApplication(), "El Taximetro No esta Activo para la Cuidad", Toast.LENGTH_SHORT).show();
                } else {
                    App.d.IsTaxiMetroActivo(true);
                    TaximetroFragment mFragment = TaximetroFragment.newInstance("", "");
                    // Replacing the content and adding the transaction to the back stack under
                    // InitFragment lets Back return to this screen.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.Contentfragment, mFragment, "TaximetroFragment").addToBackStack("InitFragment").commit();
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Each branch handles one of the actions registered in onCreate. The outer catch swallows any
     * exception, so a failing branch simply leaves the screen as it was.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                // Only while a debugger is attached, every received broadcast is announced with a
                // toast.
                if (Debug.isDebuggerConnected())
                    Toast.makeText(getActivity().getApplicationContext(), "Local onReceive invoked!", Toast.LENGTH_LONG).show();

                switch (intent.getAction()) {
                    case "com.ralvorio.action.OnCancelServices":

                        // A cancelled service resets the panel labels, clears the driver-active
                        // flag and shows the cancel message. It then asks the server to mark the
                        // driver available again.
                        TxtPropina.setText("PROPINA");
                        TxtPasajero.setText("PASAJERO");
                        TxtFormaPago.setText("FORMA PAGO");
                        App.d.IsServicsActivoDriver(false);
                        String Value = intent.getStringExtra("OnCancelServices");
                        AlertNoConfirServics(Value);

                        JSONObject mRequestParams = new JSONObject();
                        mRequestParams.put("DeviceId", App.getIMEI());
                        // State 1 is the available state, matching the green tint and SetState(1)
                        // on success. On error, the local state and tint stay as they were.
                        mRequestParams.put("state", 1);

                        final StateUpdateAsync mStateUpdateAsync = new StateUpdateAsync(getContext());
                        mStateUpdateAsync.execute(mRequestParams);
                        mStateUpdateAsync.SetEvent(new IEventsAsync() {
                            @Override
                            public void onResult(String result) {

                                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSgreen)));
                                App.d.SetState(1);

                            }

                            @Override
                            public void onError() {

                            }
                        });
                        break;
                    case "com.ralvorio.action.onLocationChanged":

                        try {

                            // The latest fix is kept in App.myLocation, which SendFlagDriver,
                            // AlertaServices and the onConnected branch read later.
                            App.myLocation = (Location) intent.getParcelableExtra("onLocationChanged");

                            if (App.myLocation != null) {

                                if (TxtValueProBarKH != null && ProBarKH != null) {
                                    // getSpeed is in metres per second, and multiplying by 3.6
                                    // converts it to km/h. For example, 10 m/s gives 36, which is
                                    // shown rounded to no decimals and set as the bar's integer
                                    // progress.
                                    double KH = (App.myLocation.getSpeed() * 3.6);

                                    TxtValueProBarKH.setText("" + App.RoundDecimal(KH, 0));
                                    ProBarKH.setProgress((int) KH);
                                }

                                Log.e("Licalizacion:", "Lat:" + App.myLocation.getLatitude() + " Lon: " + App.myLocation.getLongitude());


                            }

                            // The title is refreshed on every location broadcast, and a
                            // placeholder text stands in until App.d has a city name.
                            getActivity().setTitle(getString(R.string.app_name) + ": " + (App.d.CityName() == null ? "Cagarndo la Ciudad" : App.d.CityName()));
                        } catch (Exception ex) {
                            return;
                        }

                        break;
                    case "com.ralvorio.action.onZona":


                        // The zone name and queue order fill the passenger label only while
                        // IsServicsActivo is false. For example, zone Norte with order 3 shows
                        // Norte ( 3 ).
                        if (!App.d.IsServicsActivo()) {
                            String Name = App.d.ZonaName();
                            String Orden = intent.getStringExtra("ZonaOrder");

                            TxtPasajero.setText(Name + " ( " + Orden + " )");
                        }

                        break;
                    case "com.ralvorio.action.onConnected":
                        // The toast only reports whether a location fix has arrived yet; it sends
                        // nothing.
                        if (App.myLocation != null) {

                            Toast.makeText(getActivity().getApplication(), "Conectado al Server", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplication(), "Current location was null, enable GPS on emulator!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "com.ralvorio.action.onAlertServices":
                        // The offer object travels as a Serializable extra and is shown with a
                        // fresh countdown.
                        AlertaServices((BasePublicServices) intent.getSerializableExtra("onAlertServices"));
                        break;
                    case "com.ralvorio.action.OnSsd":

                        // The server has answered the reservation, so the 10-second deadline is
                        // dropped before the result is shown.
                        stopTimerSetServics();

                        String IsServics = intent.getStringExtra("IsServics");
                        String Msg = intent.getStringExtra("Msg");

                        // Only the exact string true confirms the service; any other value shows
                        // the server's message in the address field.
                        if (IsServics.equals("true")) {
                            AlertConfirServics();
                        } else {
                            AlertNoConfirServics(Msg);
                        }

                        break;
                    case "com.ralvorio.action.onNotification":

                        // Notifications are shown only when App.d marks this user as a driver.
                        if (App.d.IsTaxista()) {
                            String nValue = intent.getStringExtra("onNotification");

                            AlertaNotification mAlertaNotification = new AlertaNotification();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("Message", nValue);
                            mAlertaNotification.setArguments(mBundle);
                            try {
                                // Showing the dialog can throw when the activity's fragment
                                // manager no longer accepts transactions; the branch then returns
                                // without showing it.
                                mAlertaNotification.show(getActivity().getSupportFragmentManager(), "ALERTA DE NOTIFICACION");
                            }catch (Exception ex){
                                return;
                            }

                        }
                        break;

                }

                abortBroadcast();
                clearAbortBroadcast();

            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        try {

            // The fab stays visible only when App.d.IsSplash() is true.
            if (!App.d.IsSplash())
                fab.setVisibility(View.GONE);
            // State 0 is busy and paints the fab red; any other value paints it green as
            // available.
            if (App.d.GetState() == 0)
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));
            else
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSgreen)));


            // The screen is rebuilt from App.d. A pending offer is redrawn and its countdown
            // restarts from 10, and a confirmed service is redrawn with its details.
            if (App.d.IsAlertaActivo())
                AlertaServices(App.d.getPublicServices());

            if (App.d.IsServicsActivoDriver())
                AlertConfirServics();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timers end with the fragment: their callbacks need its context and views. onStart
        // restarts a pending offer's countdown.
        stopTimerTaskState();
        stopTimerSetServics();
        if (TimerServics != null)
            TimerServics.cancel();

        if (mBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Shows the state dialog and wires its buttons. The two main buttons send the new availability
     * to the server, and the five image buttons send a road flag.
     */
    private void DialogCambioState(final View view) {
        final StateDialog alert = new StateDialog();
        alert.show(getActivity().getSupportFragmentManager(), "CAMBIO DE ESTADO");
        alert.setiEventDialog(new IEventDialogoSendFlag() {
            public void PositiveButton(Bundle arguments) {
                try {

                    alert.dismiss();

                    // The bar stays visible until the server answers; both onResult and onError
                    // hide it again.
                    PBarEstate.setVisibility(View.VISIBLE);

                    JSONObject mRequestParams = new JSONObject();
                    mRequestParams.put("DeviceId", App.getIMEI());
                    // State 1 makes the driver available.
                    mRequestParams.put("state", 1);

                    final StateUpdateAsync mStateUpdateAsync = new StateUpdateAsync(getContext());
                    mStateUpdateAsync.execute(mRequestParams);
                    mStateUpdateAsync.SetEvent(new IEventsAsync() {

                        @Override
                        public void onResult(String result) {

                            // Local state and the UI change only after the server accepts; on
                            // error the progress bar hides and the failure is said.
                            App.d.SetState(1);

                            TxtServicioAddress.setBackgroundResource(R.color.colorAccent);
                            TxtServicioAddress.setText("RESIONA AQUÍ PARA RESERVAR");

                            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSgreen)));
                            BtnChangeState.setBackgroundResource(R.color.colorSgreen);
                            BtnChangeState.setText("DISPONIBLE");
                            Snackbar.make(view, "AHORA ESTAS DISPONIBLE", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                            PBarEstate.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onError() {
                            PBarEstate.setVisibility(View.INVISIBLE);
                            Toast.makeText(getContext(), "Error de Comunicacion al Server", Toast.LENGTH_LONG).show();
                        }
                    });


                } catch (Exception ex) {

                }
            }

            public void NegativeButton(Bundle arguments) {
                try {


                    alert.dismiss();
                    PBarEstate.setVisibility(View.VISIBLE);

                    final JSONObject mRequestParams = new JSONObject();
                    mRequestParams.put("DeviceId", App.getIMEI());
                    // State 0 makes the driver busy. On success the UI turns red, the local state
                    // becomes 0 and the 15-minute automatic return to available is scheduled.
                    mRequestParams.put("state", 0);

                    final StateUpdateAsync mStateUpdateAsync = new StateUpdateAsync(getContext());
                    mStateUpdateAsync.execute(mRequestParams);
                    mStateUpdateAsync.SetEvent(new IEventsAsync() {

                        @Override
                        public void onResult(String result) {

                            // Only the view changes go through runOnUiThread; SetState and
                            // startTimerState run directly in the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));
                                    BtnChangeState.setBackgroundResource(R.color.colorRed);
                                    BtnChangeState.setText("OCUPADO");
                                    Snackbar.make(view, "AHORA ESTAS OCUPADO", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                    PBarEstate.setVisibility(View.INVISIBLE);
                                }
                            });

                            // The 15-minute timer is started only after the server accepts the
                            // busy state, so a failed request schedules no automatic return.
                            App.d.SetState(0);
                            startTimerState();
                        }

                        @Override
                        public void onError() {
                            PBarEstate.setVisibility(View.INVISIBLE);
                            Toast.makeText(getContext(), "Error de Comunicacion al Server", Toast.LENGTH_LONG).show();
                        }
                    });


                } catch (Exception ex) {

                }
            }

            @Override
            public void ImagButton1(Bundle arguments) {


                alert.dismiss();
                // Each image button closes the dialog and sends a numbered flag (1 to 5) with the
                // message shown to the driver: heavy traffic, accident, need of assistance, police
                // assistance and a road in bad condition.
                SendFlagDriver(view, 1, "PRAFICO PESADO");

            }

            @Override
            public void ImagButton2(Bundle arguments) {

                alert.dismiss();
                SendFlagDriver(view, 2, "ACCIDENTE EN LA VÍA");

            }

            @Override
            public void ImagButton3(Bundle arguments) {

                alert.dismiss();
                SendFlagDriver(view, 3, "NECESITO ASISTENCIA");

            }

            @Override
            public void ImagButton4(Bundle arguments) {
                alert.dismiss();
                SendFlagDriver(view, 4, "ASISTENCIA POLICIAL");

            }

            @Override
            public void ImagButton5(Bundle arguments) {
                alert.dismiss();
                SendFlagDriver(view, 5, "VÍA EN MAL ESTADO");


            }
        });
    }

    /**
     * The snackbar always appears, but the flag is sent only when App.myLocation is known. The
     * request carries the device id, flag number, city name and coordinates, and nothing reports
     * back to the screen.
     */
    public void SendFlagDriver(View view, int Flag, String Msg) {
        try {
            Snackbar.make(view, Msg, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            if (App.myLocation != null) {

                JSONObject mRequestParams = new JSONObject();
                mRequestParams.put("DeviceId", App.getIMEI());
                mRequestParams.put("Flag", Flag);
                mRequestParams.put("CityName", App.d.CityName());
                mRequestParams.put("Latitud", App.myLocation.getLatitude());
                mRequestParams.put("Longitud", App.myLocation.getLongitude());

                new SendFlagAsync(getContext()).execute(mRequestParams);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Fills the shared confirmation dialog from the service stored in App.d and wires its buttons
     * for navigation, finishing the service, an arrival alert and a free-text message to the
     * passenger.
     */
    public void PanelConfirServics() {
        try {

            final BasePublicServices mBasePServices = App.d.getPublicServices();

            Bundle mBundle = new Bundle();
            mBundle.putString("ZonaName", mBasePServices.getZona());
            mBundle.putString("Client", mBasePServices.getName());
            mBundle.putString("Tip", mBasePServices.getAddress() + "\n" + mBasePServices.getReferen());
            mAlertConfirServis.setArguments(mBundle);

            // The dialog is shown only when not already visible; a visible one just gets the new
            // listener.
            if (!mAlertConfirServis.isVisible())
                mAlertConfirServis.show(getActivity().getSupportFragmentManager(), null);

            mAlertConfirServis.setiEventDialog(new IEventDialogServics() {
                @Override
                public void NavButton(Bundle arguments) {

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    // Builds a navigation intent to the service point. For example, latitude 4.6
                    // and longitude -74.1 give google.navigation:q=4.6,-74.1.
                    String data = String.format("google.navigation:q=%s,%s", mBasePServices.getLatitud(), mBasePServices.getLongitud());
                    intent.setData(Uri.parse(data));
                    startActivity(intent);

                }

                @Override
                public void PositiveButton(Bundle arguments) {

                    // The driver-active flag is cleared before the request is sent, so the next
                    // fab or button tap opens the state dialog instead of this panel, whatever the
                    // server answers.
                    App.d.IsServicsActivoDriver(false);
                    try {
                        JSONObject mRequestParams = new JSONObject();
                        mRequestParams.put("DeviceId", App.getIMEI());
                        mRequestParams.put("Ids", mBasePServices.getId());

                        ServicsPositive mServicsPositive = new ServicsPositive(getContext());
                        mServicsPositive.execute(mRequestParams);

                    } catch (JSONException e) {
                    }
                }

                @Override
                public void AlerteButton(Bundle arguments) {

                    try {
                        JSONObject mRequestParams = new JSONObject();
                        // TypeAlert 1 sends the fixed arrival text to the passenger's user id,
                        // URL-encoded as UTF-8.
                        mRequestParams.put("IdUser", mBasePServices.getIdUserApp());
                        mRequestParams.put("TypeAlert", 1);
                        mRequestParams.put("Alert", URLEncoder.encode("YA LLEGUE!", "UTF-8"));

                        AlertaToUser mAlertaToUser = new AlertaToUser(getContext());
                        mAlertaToUser.execute(mRequestParams);

                        Toast.makeText(getContext(), "ENVIANOD ALERTA DE LLEGADA", Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void MsgButton(Bundle arguments) {

                    // A second, non-cancelable dialog collects the text. TypeAlert 2 sends it from
                    // the dialog's Alert argument without URL encoding, and a negative answer
                    // sends nothing.
                    DialogMessages mDialogMessages = new DialogMessages();
                    mDialogMessages.setCancelable(false);
                    mDialogMessages.show(getActivity().getSupportFragmentManager(), "");
                    mDialogMessages.setiEventDialog(new IEventDialog() {
                        @Override
                        public void PositiveButton(Bundle arguments) {
                            try {
                                JSONObject mRequestParams = new JSONObject();
                                mRequestParams.put("IdUser", mBasePServices.getIdUserApp());
                                mRequestParams.put("TypeAlert", 2);
                                mRequestParams.put("Alert", arguments.getString("Alert"));

                                AlertaToUser mAlertaToUser = new AlertaToUser(getContext());
                                mAlertaToUser.execute(mRequestParams);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void NegativeButton(Bundle arguments) {

                        }
                    });

                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Shows an incoming offer and starts its countdown from 10 before filling the labels, so the
     * countdown starts even if a later step throws.
     */
    public void AlertaServices(final BasePublicServices mBasePublicServices) {
        try {
            startTimerServics();
            TxtServicioAddress.setText(mBasePublicServices.getAddress());
            // A null tip shows $0.00. Typ 0 is shown as cash, and any other value as card.
            TxtPropina.setText("$" + (mBasePublicServices.getTip() == null ? "0.00" : mBasePublicServices.getTip()));
            TxtFormaPago.setText("" + (mBasePublicServices.getTyp() == 0 ? "Efectivo" : "Terjeta"));

            Location mLocation = new Location("Distancia");
            mLocation.setLatitude(mBasePublicServices.getLatitud());
            mLocation.setLongitude(mBasePublicServices.getLongitud());

            // Travel time is requested only when the device location is known; otherwise the
            // previous time text stays on screen.
            if (App.myLocation != null) {
                DistancematrixAsync mDistancematrixAsync = new DistancematrixAsync(getActivity(), App.myLocation, mLocation);
                mDistancematrixAsync.OnSetResult(new IEventDistanceMatrix() {
                    @Override
                    public void OnResult(String Distance, String duration) {
                        TxtTiempoDistance.setText("TIEMPO AL SERVICIO : " + duration);
                    }
                });
                mDistancematrixAsync.execute();
            }

            App.trackEvent("Sevicios", "Alert-Servicio", "User:" + mBasePublicServices.getName());
        } catch (Exception ex) {

        }

    }

    /**
     * Applies a confirmed service. It marks the driver busy locally, stops the offer countdown,
     * fills the panel with the service's address, reference, passenger, tip and payment, sets the
     * driver-active flag and paints the fab red.
     */
    public void AlertConfirServics() {
        try {

            // Only the local state changes here; no state update is sent to the server.
            App.d.SetState(0);

            stopTimerServics();
            final BasePublicServices mBasePublicServices = App.d.getPublicServices();

            TxtServicioAddress.setBackgroundResource(R.color.colorVerde);
            String Address = mBasePublicServices.getAddress() + " \n " + mBasePublicServices.getReferen();
            TxtServicioAddress.setText(Address);
            TxtPasajero.setText("" + mBasePublicServices.getName().toUpperCase());
            TxtPropina.setText("$" + (mBasePublicServices.getTip() == null ? "0.00" : mBasePublicServices.getTip()));

            TxtFormaPago.setText("" + (mBasePublicServices.getTyp() == 0 ? "Efectivo" : "Terjeta"));

            App.d.IsServicsActivoDriver(true);

            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));
            ProBarAceparServices.setVisibility(View.GONE);

            App.trackEvent("Servicios: " + App.d.CityName(), "Asignado :" + mBasePublicServices.getName(), "Al Taxista:" + App.d.getDatosDriver().getNit());


        } catch (JSONException e) {

        } catch (Exception ex) {

        }

    }

    /**
     * Ends a reservation attempt. It clears the driver-active flag, shows Msg on the
     * accent-colored address field and resets the passenger label; the tip and payment labels keep
     * their values.
     */
    public void AlertNoConfirServics(String Msg) {

        App.d.IsServicsActivoDriver(false);

        TxtServicioAddress.setBackgroundResource(R.color.colorAccent);
        TxtServicioAddress.setText(Msg);
        TxtPasajero.setText("PASAJERO");
        ProBarAceparServices.setVisibility(View.GONE);

    }

    public void startTimerState() {
        // A timer is created only when none is pending, so choosing busy again does not stack a
        // second one.
        if (TimerTaskState == null) {
            // set a new Timer
            TimerTaskState = new Timer();

            // schedule the timer to run after 15 minutes
            TimerTaskState.schedule(new TimerTask() {
                @Override
                public void run() {
                    // switch the driver back to available on the UI thread
                    handler.post(new Runnable() {
                        public void run() {
                            try {

                                // Clearing the timer first lets a later busy choice schedule a
                                // fresh one. The finally block repeats this if building the
                                // request throws, so the switch runs on the first tick only.
                                stopTimerTaskState();

                                JSONObject mRequestParams = new JSONObject();
                                mRequestParams.put("DeviceId", App.getIMEI());
                                mRequestParams.put("state", 1);

                                // The request asks for state 1 (available). On success the local
                                // state and the fab follow; on error nothing changes and no retry
                                // is scheduled.
                                final StateUpdateAsync mStateUpdateAsync = new StateUpdateAsync(getContext());
                                mStateUpdateAsync.execute(mRequestParams);
                                mStateUpdateAsync.SetEvent(new IEventsAsync() {

                                    @Override
                                    public void onResult(String result) {

                                        App.d.SetState(1);
                                        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSgreen)));

                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });

                            } catch (Exception ex) {

                            } finally {
                                stopTimerTaskState();
                            }
                        }
                    });
                }
            }, 900000, 900000);
        }
    }

    /**
     * Safe to call when nothing is pending, and nulling the field lets startTimerState create a
     * new timer.
     */
    public void stopTimerTaskState() {
        //stop the timer, if it's not already null
        if (TimerTaskState != null) {
            TimerTaskState.cancel();
            TimerTaskState = null;
        }
    }

    /**
     * Besides cancelling, it resets the count and its display to 10, so it needs the views bound
     * in onViewCreated.
     */
    public void stopTimerServics() {
        //stop the timer, if it's not already null
        if (TimerServics != null) {
            TimerServics.cancel();
            TimerServics = null;
        }

        nTimerServics = 10;
        ProBarTimeServics.setProgress(nTimerServics);
        TxtValueProBar.setText("" + nTimerServics);
    }

    /**
     * Any running countdown is cancelled first, so a new offer always starts again from 10 with a
     * single timer.
     */
    public void startTimerServics() {
        //stop the timer, if it's not already null
        if (TimerServics != null) {
            TimerServics.cancel();
            TimerServics = null;
        }

        nTimerServics = 10;
        ProBarTimeServics.setProgress(nTimerServics);
        TxtValueProBar.setText("" + nTimerServics);

        // set a new Timer
        TimerServics = new Timer();

        // schedule the timer to run immediately and then every second
        TimerServics.schedule(new TimerTask() {
            @Override
            public void run() {
                // count down on the UI thread
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            // Each tick shows the current count and then decrements it. Starting
                            // from 10, the display goes 10, 9, and so on down to 0, and the tick
                            // that shows 0, about 10 seconds after the start, clears the offer.
                            ProBarTimeServics.setProgress(nTimerServics);
                            TxtValueProBar.setText("" + nTimerServics);

                            // Starting from 10, every tick passes this check, so the orange tint
                            // is set from the first tick. setProgressTintList exists only from
                            // Lollipop on.
                            if (nTimerServics <= 10)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    ProBarTimeServics.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorNaranja)));

                            if (nTimerServics <= 0) {

                                // Expiry clears the alert flag so onStart no longer restores the
                                // offer, and it resets the panel texts.
                                App.d.IsAlertaActivo(false);
                                TxtServicioAddress.setText("PRESIONA AQUÍ PARA RESERVAR");
                                TxtPropina.setText("PROPINA");
                                TxtPasajero.setText("PASAJERO");
                                TxtFormaPago.setText("FORMA PAGO");

                                TimerServics.cancel();
                                TimerServics = null;
                            }

                            // After expiry the count still drops to -1, but the timer is already
                            // cancelled, so no later tick reads it; the next start resets it to
                            // 10.
                            nTimerServics--;

                        } catch (Exception ex) {

                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Safe to call when no deadline is pending; both the OnSsd branch and onDestroy rely on that.
     */
    public void stopTimerSetServics() {
        //stop the timer, if it's not already null
        if (TimerSetServics != null) {
            TimerSetServics.cancel();
            TimerSetServics = null;
        }
    }

    public void startTimerSetServics() {
        //stop the timer, if it's not already null
        if (TimerSetServics != null) {
            TimerSetServics.cancel();
            TimerSetServics = null;
        }

        // set a new Timer
        TimerSetServics = new Timer();

        // schedule the timer to run after 10 seconds
        TimerSetServics.schedule(new TimerTask() {
            @Override
            public void run() {
                // no confirmation arrived in time: treat the service as taken
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            // The posted task stops the timer on its first run, so the 10-second
                            // period does not repeat. It then hides the spinner and reports the
                            // service as assigned to another driver.
                            stopTimerSetServics();
                            ProBarAceparServices.setVisibility(View.GONE);
                            AlertNoConfirServics("EL SERVICIO YA FUE ASIGNADO A OTRO CONDUCTOR");

                        } catch (Exception ex) {

                            stopTimerSetServics();

                        }
                    }
                });
            }
        }, 10000, 10000);
    }

}
