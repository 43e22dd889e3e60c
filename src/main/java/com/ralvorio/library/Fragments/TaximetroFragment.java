/*
 * Runs a taxi meter screen: fare units grow with distance while the GPS speed is above zero and
 * with waiting seconds while it is zero, and setCalculosTaximetro turns the unit count into a
 * price from the minimum units, a day or night surcharge and the unit value in PTaximetros.
 * Location fixes arrive as a local broadcast, and each one either starts the per-second waiting
 * timer or stops it and adds the metres since the previous fix. Play must be pressed before either
 * path counts, since both check the play flag; it resets the trip, starts the per-minute trip
 * timer and switches the free/busy button to OCUPADO. The stop button ends the trip and adds its
 * distance, fare and surcharges to running totals. The trip record lives in ValuesTaximetro and is
 * saved after each change, so onStart can rebuild the display of a trip that is still running.
 */
package com.ralvorio.library.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvorio.library.AsyncTasks.StateUpdateAsync;
import com.ralvorio.library.DialogFragments.AlertaDialog;
import com.ralvorio.library.Entitys.PTaximetros;
import com.ralvorio.library.Interface.IEventDialog;
import com.ralvorio.library.Library;
import com.ralvorio.library.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TaximetroFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Origin of the next distance segment: the previous location fix, replaced at the end of each
     * broadcast.
     */
    public Location locationTaximetro;

    /**
     * Trip record saved through setValueTaximetros; the keys written here are HoraStart, HoraStop,
     * KmRecorrido, TempoRecorrido, CountUnidades, CUnidadesRecargo and TotalPagar, and onStart
     * reads CountUnidades, TotalPagar, TempoRecorrido and KmRecorrido back.
     */
    public JSONObject ValuesTaximetro;

    TextView TxtUnidades;
    TextView TxtValor;
    TextView TxtCodigo;
    TextView TxtRecargos;
    public TextView TxtValueProBar;
    public TextView TxtTiempo;
    public TextView TxtMetros;

    private PTaximetros mPTaximetros;
    /**
     * Units charged after the minimum and surcharges are applied; setCalculosTaximetro sets it to
     * zero and recomputes it on each call, then saves it as CUnidadesRecargo.
     */
    int CountUnidadesRecargo=0;
    public  ImageButton BtnTSalir;
    public ImageButton BtnStop;
    public ImageButton BtnTCobrar;
    public ImageButton BtnTPlay;
    public  ProgressBar ProBarTempo;
    /**
     * Seconds waited since the last time-based unit; stopping the seconds timer keeps it, so short
     * waits add up, and it wraps to 0 at getNSegundos().
     */
    private int CountSegundo;
    private boolean StopTimerTaxiMetro;
    /**
     * Metres driven since the last distance-based unit, summed fix by fix and set back to 0 when a
     * unit is added.
     */
    private double Distance;
    /**
     * Meter units before surcharges: Play starts it at the banderazo value and it grows by one per
     * distance step or waiting period.
     */
    private int CountUnidades;
    /**
     * Metres per unit, normally getNMetros() but lowered by speed band in the location receiver.
     */
    private int  DistanceMaxima;
    /**
     * Whole minutes of the current trip, advanced by the minute timer and persisted as
     * TempoRecorrido.
     */
    private int CountSegundoRecorrido;
    /**
     * Price of the current trip, CountUnidadesRecargo times the unit value; the stop button adds
     * it to the running total.
     */
    private double PagoTotal;
    /**
     * Surcharge units of the current trip (the count minus getRcm() when the minimum applies); the
     * stop button adds their value to the surcharge total.
     */
    int TotalUnidadesRecargo =0;

     public Button BtnLibreOcupado;
     private FloatingActionButton fab;

    /**
     * Latest GPS speed in km/h, updated only from fixes that carry a speed, so a fix without one
     * reuses the previous band.
     */
    private double SpeedMaxima;
    /**
     * Kilometres driven during the trip; unlike Distance, adding a unit never resets it.
     */
    private double DistanceRecorrida;

    /**
     * Ticks every second while the car is stopped to add waiting units; null whenever it is not
     * running, which is how the start method tells.
     */
    private Timer timerTaximetro;
    /**
     * Ticks every minute during a trip to advance CountSegundoRecorrido.
     */
    private Timer timerRecorrido;
    /**
     * Created with no looper argument, so it posts to the thread that builds the fragment; both
     * timers hand their work to it, so view updates and counter changes run there and not on the
     * Timer threads.
     */
    final Handler handler = new Handler();

    public TaximetroFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TaximetroFragment.
     */
    public static TaximetroFragment newInstance(String param1, String param2) {
        TaximetroFragment fragment = new TaximetroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first origin is the application's last known location, or an empty Location when
        // there is none yet.
        App =(Library)getActivity().getApplication();
        locationTaximetro=App.myLocation!=null? App.myLocation : new Location("locationTaximetro");
        // Location fixes reach the receiver below through this local broadcast; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTaximetroBroadcastReceiver, new IntentFilter("com.ralvorio.action.onLocationChanged"));
        return inflater.inflate(R.layout.fragment_taximetro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Loads the digital-display font from assets; only the units and fare displays use it.
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "DS-DIGIB.TTF");

        TxtUnidades = (TextView)view.findViewById(R.id.TxtUnidades);
        TxtValor = (TextView)view.findViewById(R.id.TxtValor);
        TxtCodigo = (TextView)view.findViewById(R.id.TxtCodigo);
        TxtRecargos = (TextView)view.findViewById(R.id.TxtRecargos);
        TxtValueProBar = (TextView)view.findViewById(R.id.TxtValueProBar);
        BtnTSalir = (ImageButton) view.findViewById(R.id.BtnTSalir);
        TxtTiempo = (TextView)view.findViewById(R.id.TxtTiempo);
        TxtMetros = (TextView)view.findViewById(R.id.TxtMetros);
        BtnTCobrar = (ImageButton) view.findViewById(R.id.BtnTCobrar);
        BtnTPlay = (ImageButton) view.findViewById(R.id.BtnTPlay);
        BtnStop= (ImageButton) view.findViewById(R.id.BtnStop);
        ProBarTempo = (ProgressBar)view.findViewById(R.id.ProBarTempo);
        BtnLibreOcupado = (Button)view.findViewById(R.id.BtnLibreOcupado);

        TxtUnidades.setTypeface(myTypeface);
        TxtValor.setTypeface(myTypeface);

        // The activity's floating button is hidden on this screen, but its tint still follows the
        // free/busy state set by the buttons below.
        fab = (FloatingActionButton)getActivity().findViewById(R.id.fab);
        fab.hide();
        // A stored trip record is reused when present, so later saves keep its keys.
        ValuesTaximetro = App.d.getValueTaximetros()==null? new JSONObject() : App.d.getValueTaximetros();

       // LoadTaximetro needs the views found above and the record just loaded.
       LoadTaximetro();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onViewCreated, so the views and PTaximetros are ready; it rebuilds
        // the display of a trip that was running when the screen was left. A missing key throws
        // JSONException and skips the rest of the restore.
        try{
            ValuesTaximetro = App.d.getValueTaximetros()==null? new JSONObject() : App.d.getValueTaximetros();
            if (ValuesTaximetro!=null && App.d.IsPlayTaximetro()){

                // Recomputing from the stored unit count restores units, fare and surcharges
                // together.
                this.CountUnidades = ValuesTaximetro.getInt("CountUnidades");
                this.setCalculosTaximetro(CountUnidades);

                this.TxtValor.setText(ValuesTaximetro.getString("TotalPagar"));
                CountSegundoRecorrido =ValuesTaximetro.getInt("TempoRecorrido");
                DistanceRecorrida =ValuesTaximetro.getDouble("KmRecorrido");
                TxtMetros.setText("RECORRIDO: "+DistanceRecorrida+"km");
                TxtTiempo.setText("TIEMPO: "+ CountSegundoRecorrido+"mn");
                // The restored minute has already been shown, so it is advanced before the timer
                // restarts, and the timer's immediate first tick shows and advances it again.
                // Example: stored 7 shows 7, the first tick shows 8, and 9 is saved.
                CountSegundoRecorrido = CountSegundoRecorrido+1;
                ValuesTaximetro.put("TempoRecorrido",CountSegundoRecorrido);
                this.StartTimerRecorrido();
            }

        }catch (JSONException ex){

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timers end with the fragment; onStart restarts a running trip's minute timer.
        StopTimerTaxiMetro();
        StopTimerRecorrido();
        try{
            // Set again only by Play; the exit button clears it as well.
            App.d.IsTaxiMetroActivo(false);
            // Pairs with the registration in onCreateView; any exception here is swallowed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTaximetroBroadcastReceiver);
        }catch (Exception ignored){}

    }

    /**
     * Reads the tariff parameters and wires the four buttons. When getIsActivo() is false nothing
     * is wired and the screen keeps its layout defaults, and an exception anywhere leaves the
     * remaining buttons without listeners.
     */
    private void LoadTaximetro(){
        try{
             mPTaximetros = App.d.getPTaximetros();
            if (mPTaximetros.getIsActivo()){

                TxtMetros.setText("RECORRIDO:0000");
                TxtTiempo.setText("TIEMPO:00");
                DistanceMaxima = mPTaximetros.getNMetros();
                // The progress bar range equals the waiting seconds per unit, matching
                // CountSegundo.
                ProBarTempo.setMax(mPTaximetros.getNSegundos());
                // A running trip keeps its stored units for onStart to restore.
                if (!App.d.IsPlayTaximetro()) setCalculosTaximetro(mPTaximetros.getBanderazo());

                BtnTSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // Leaving is allowed only while no trip is running; during a trip the
                       // button does nothing.
                       if (!App.d.IsPlayTaximetro()){
                           App.d.IsTaxiMetroActivo(false);
                           CountUnidades=0;
                           CountSegundo=0;
                           DistanceMaxima = 100;
                           DistanceMaxima = mPTaximetros.getNMetros();
                           final InitFragment mFragment = new InitFragment();
                           // Replaces this screen with InitFragment and adds it to the back stack,
                           // so back returns here.
                           getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.Contentfragment, mFragment, "InitFragment").addToBackStack("InitFragment").commit();
                       }


                    }
                });


                BtnStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only a running trip can be stopped; the confirmation dialog performs
                            // the stop in PositiveButton, and NegativeButton leaves the trip
                            // running.
                            if (App.d.IsPlayTaximetro()){
                                AlertaDialog mAlerta = new AlertaDialog();
                                mAlerta.setValue("DESEA FINALIZAR Y COBRAR EL SERVICIO?");
                                mAlerta.setiEventDialog(new IEventDialog() {
                                    @Override
                                    public void PositiveButton(Bundle bundle) {
                                        try{

                                            // With the play flag cleared, the location receiver
                                            // stops counting later fixes, and both timers stop so
                                            // no more units or minutes accrue.
                                            App.d.IsPlayTaximetro(false);
                                            StopTimerTaxiMetro();
                                            StopTimerRecorrido();
                                            // Play disabled the free/busy button; it becomes
                                            // usable again once the trip ends.
                                            BtnLibreOcupado.setEnabled(true);
                                            String HoraStop =  DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString();
                                            ValuesTaximetro.put("HoraStop",HoraStop);
                                            ValuesTaximetro.put("TempoRecorrido",CountSegundoRecorrido);
                                            App.d.setValueTaximetros(ValuesTaximetro);
                                            // The units display takes the final fare text, so
                                            // after a stop it shows the price and not the unit
                                            // count.
                                            TxtUnidades.setText(TxtValor.getText());
                                            // Adds the trip to the running totals. Example:
                                            // TotalUnidadesRecargo 4 with a unit value of 100 adds
                                            // 400 to TRecargos.
                                            App.d.TDViajes(DistanceRecorrida + App.d.TDViajes());
                                            App.d.PagarTotal(PagoTotal + App.d.PagarTotal());
                                            App.d.TRecargos((TotalUnidadesRecargo * mPTaximetros.getValorUnidad()) + App.d.TRecargos());
                                            App.trackEvent("TAXIMETRO","Cobro-Servicio",App.getIMEI());
                                        }catch (JSONException ex){

                                        }catch (Exception exx){

                                        }

                                    }

                                    @Override
                                    public void NegativeButton(Bundle bundle) {

                                    }
                                });
                                mAlerta.show(getActivity().getSupportFragmentManager(), "");
                            }

                        }catch (Exception ignored){}

                    }
                });



                BtnLibreOcupado.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{

                            // The toggle is driven by the label, checked with contains and OCUPADO
                            // first: OCUPADO becomes LIBRE and sends state 1, LIBRE becomes
                            // OCUPADO and sends state 0; the same state is stored locally and
                            // colours the floating button.
                            if (BtnLibreOcupado.getText().toString().contains("OCUPADO")){
                                BtnLibreOcupado.setText("LIBRE");
                                BtnLibreOcupado.setBackgroundResource(R.color.colorSgreen);
                                JSONObject mRequestParams = new JSONObject();
                                mRequestParams.put("DeviceId", App.getIMEI());
                                mRequestParams.put("state", 1);
                                new StateUpdateAsync(getContext()).execute(mRequestParams);
                                App.d.SetState(1);
                                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSgreen)));
                            }else if(BtnLibreOcupado.getText().toString().contains("LIBRE")){
                                BtnLibreOcupado.setText("OCUPADO");
                                BtnLibreOcupado.setBackgroundResource(R.color.colorRed);
                                JSONObject mRequestParams = new JSONObject();
                                mRequestParams.put("DeviceId",App.getIMEI());
                                mRequestParams.put("state", 0);
                                new StateUpdateAsync(getContext()).execute(mRequestParams);
                                App.d.SetState(0);
                                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));
                            }
                        }catch (JSONException ex){}

                    }
                });


                 BtnTPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // A running trip asks for confirmation because Play resets every
                            // counter; otherwise the trip starts at once.
                            if (App.d.IsPlayTaximetro()){
                                AlertaDialog mAlerta = new AlertaDialog();
                                mAlerta.setValue("SEGURO DESEA REINICAR EL TAXIMETRO?");
                                mAlerta.setiEventDialog(new IEventDialog() {
                                    @Override
                                    public void PositiveButton(Bundle bundle) {
                                        Play();
                                    }

                                    @Override
                                    public void NegativeButton(Bundle bundle) {

                                    }
                                });
                                mAlerta.show(getActivity().getSupportFragmentManager(), "");
                            }else{
                                Play();
                            }


                        }catch (Exception ignored ){}
                    }
                });
            }
        }catch (Exception e){

        }
    }



    /**
     * Starts a new trip: resets counters and displays, marks the car busy, starts the minute timer
     * and prices the banderazo units, then raises the active and play flags that the location
     * receiver checks.
     */
    private void Play(){
         try{

            // The record is replaced before the fields are reset, so neither a restore nor the new
            // trip's saves can mix the old trip with the new one.
            ValuesTaximetro = new JSONObject();
            App.d.setValueTaximetros(ValuesTaximetro);
             TotalUnidadesRecargo =0;
            DistanceRecorrida=0;
            CountSegundoRecorrido=0;
            CountSegundo=0;
            DistanceMaxima = 100;
            Distance=0;
            BtnLibreOcupado.setText("OCUPADO");
            BtnLibreOcupado.setBackgroundResource(R.color.colorRed);
            // The free/busy button stays disabled until the stop button enables it again.
            BtnLibreOcupado.setEnabled(false);
            DistanceMaxima = mPTaximetros.getNMetros();
            // A trip starts at the banderazo units, so the first fare already includes them.
            CountUnidades = mPTaximetros.getBanderazo();
            String HoraStart =  DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString();
            ValuesTaximetro.put("HoraStart",HoraStart);
            ValuesTaximetro.put("KmRecorrido",DistanceRecorrida);
            TxtValueProBar.setText("0");
            TxtMetros.setText("RECORRIDO:0000");
            TxtTiempo.setText("TIEMPO:00");
            // Each trip gets a new code derived from the current time.
            TxtCodigo.setText(GetCodigo());
            ProBarTempo.setProgress(0);
             // A restart of a running trip starts its minute timer over.
             StopTimerRecorrido();
             StartTimerRecorrido();
            setCalculosTaximetro(CountUnidades);
            App.d.IsTaxiMetroActivo(true);
            // These flags come after the reset; if any earlier step throws, the catch below skips
            // them and the trip never starts counting.
            App.d.IsPlayTaximetro(true);
            JSONObject mRequestParams2 = new JSONObject();
            mRequestParams2.put("DeviceId",App.getIMEI());
            mRequestParams2.put("state", 0);
            new StateUpdateAsync(getContext()).execute(mRequestParams2);
            App.d.SetState(0);
             fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));
             // Adds one to the stored trip count; a restart confirmed through the dialog also
             // counts as a new trip.
             App.d.TNViajes(App.d.TNViajes()+1);
            App.trackEvent("TAXIMETRO", "Inicia - Play", App.getIMEI());
        }catch (JSONException ex){
        }catch (Exception e){
        }
    }

    /**
     * Turns Unidades into charged units and a price. Up to getRcm() units, the minimum getRcm() is
     * charged in place of the count; above it, the count itself is charged. The surcharge is added
     * to either: getRnt() at night, getRfv() by day on holidays, and GetGeoPuntos() always.
     * Example at 23:00 with getRcm() 25, getRnt() 5, unit value 100 and Unidades 30: surcharge 5,
     * CountUnidadesRecargo 35, PagoTotal 3500.0, shown as "$ 3500.0".
     */
    public void setCalculosTaximetro(int Unidades){
        try
        {
            CountUnidadesRecargo=0;
            int HoraStartDiurno = 5;
            int HoraStartNocturno = 22;
            int Hora  =Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Pads to six digits: 42 becomes "    42" and then "000042".
            TxtUnidades.setText(String.format("%6s", ""+Unidades).replace(' ', '0'));
            // Day runs from 05:00 to 21:59 and night from 22:00 to 04:59; HOUR_OF_DAY is 0 to 23,
            // so every hour falls in one branch.
            if (Hora >= HoraStartDiurno && Hora < HoraStartNocturno){
                if (Unidades<= mPTaximetros.getRcm()){
                    if (GetFestivos()){
                        CountUnidadesRecargo = mPTaximetros.getRcm() + mPTaximetros.getRfv() + GetGeoPuntos();
                        // With the minimum in force, the surcharge units are whatever lies above
                        // getRcm(). Example by day with getRcm() 25, getRfv() 4, no geo points and
                        // Unidades 10: count 29, surcharge 4, price 2900.0.
                        TotalUnidadesRecargo = CountUnidadesRecargo - mPTaximetros.getRcm();
                        PagoTotal =  CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                        TxtValor.setText("$ "+ PagoTotal);
                        GetTextRecargos("MINIMA + FESTIVO");
                    }else{
                        CountUnidadesRecargo =  mPTaximetros.getRcm() + GetGeoPuntos();
                        TotalUnidadesRecargo = CountUnidadesRecargo - mPTaximetros.getRcm();
                        PagoTotal =  CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                        TxtValor.setText( "$ "+ PagoTotal);
                        GetTextRecargos("MINIMA + DIURNA");
                    }


                }else if (Unidades > mPTaximetros.getRcm()){
                    if (GetFestivos()){
                        TotalUnidadesRecargo = mPTaximetros.getRfv() + GetGeoPuntos();
                        CountUnidadesRecargo = TotalUnidadesRecargo + Unidades;
                        PagoTotal =  CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                        TxtValor.setText("$ "+ PagoTotal);
                        GetTextRecargos("DIURNA");

                    }else{
                        TotalUnidadesRecargo = GetGeoPuntos();
                        CountUnidadesRecargo = TotalUnidadesRecargo + Unidades;
                        PagoTotal =  CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                        TxtValor.setText("$ "+ PagoTotal);
                        GetTextRecargos("DIURNA");
                    }
                }
            }else if ((Hora >= HoraStartNocturno && Hora < 24) ||  (Hora >= 0 && Hora < HoraStartDiurno)){
                 if (Unidades<= mPTaximetros.getRcm()){
                     if (GetFestivos()){
                         CountUnidadesRecargo = mPTaximetros.getRcm() + mPTaximetros.getRnt() + GetGeoPuntos();
                         TotalUnidadesRecargo = CountUnidadesRecargo - mPTaximetros.getRcm();
                         PagoTotal =  CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                         TxtValor.setText( "$ "+ PagoTotal);
                         GetTextRecargos("MINIMA + NOCTURNA");
                         ValuesTaximetro.put("CUnidadesRecargo",Unidades);
                     }else{
                         CountUnidadesRecargo =  mPTaximetros.getRcm() + mPTaximetros.getRnt() + GetGeoPuntos();
                         TotalUnidadesRecargo = CountUnidadesRecargo - mPTaximetros.getRcm();
                         PagoTotal = CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                         TxtValor.setText( "$ "+ PagoTotal);
                         GetTextRecargos("MINIMA + NOCTURNA");
                         ValuesTaximetro.put("CUnidadesRecargo",Unidades);
                     }
                 }else if (Unidades > mPTaximetros.getRcm()){
                     if (GetFestivos()){
                         TotalUnidadesRecargo = mPTaximetros.getRnt() + GetGeoPuntos();
                         CountUnidadesRecargo =  TotalUnidadesRecargo + Unidades;
                         PagoTotal = CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                         TxtValor.setText( "$ "+ PagoTotal);
                         GetTextRecargos("NOCTURNA");
                         ValuesTaximetro.put("CUnidadesRecargo",Unidades);
                     }else{
                         TotalUnidadesRecargo = mPTaximetros.getRnt() + GetGeoPuntos();
                         CountUnidadesRecargo = TotalUnidadesRecargo + Unidades;
                         PagoTotal = CountUnidadesRecargo * mPTaximetros.getValorUnidad();
                         TxtValor.setText("$ "+ PagoTotal);
                         GetTextRecargos("NOCTURNA");
                         ValuesTaximetro.put("CUnidadesRecargo",Unidades);
                     }
                 }
            }

            // Saved on every call, so the stored record matches the display; TotalPagar keeps the
            // exact fare text, currency sign included.
            ValuesTaximetro.put("CountUnidades",Unidades);
            ValuesTaximetro.put("CUnidadesRecargo",CountUnidadesRecargo);
            ValuesTaximetro.put("TotalPagar",TxtValor.getText());
            App.d.setValueTaximetros(ValuesTaximetro);
        }catch (JSONException ex){

        }catch (Exception e){

        }

    }
    private boolean GetFestivos(){
        return true;
    }

    private int GetGeoPuntos(){
        return  0;
    }
    private void GetTextRecargos(String recargo){
        TxtRecargos.setText("TOTAL A PAGAR:");
    }

    /**
     * Builds a trip code from the hash of the current timestamp text by dropping the first six
     * characters of its decimal form. Example: a hash of -1234567890 gives "-1234567890", then
     * "67890", so "CODIGO:S67890". If that text has fewer than six characters, substring throws
     * and "---" is returned.
     */
    private String GetCodigo(){
        String Code="---";
        try{
            Code="CODIGO:S"+(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString().hashCode()+"").substring(6);
        }catch (Exception ignored){

        }
        return Code;
    }

    /**
     * Counts waiting time once per second, with the first tick at once; the null check stops
     * repeated calls from successive fixes at speed 0 from stacking timers. Example with
     * getNSegundos() 30: the 30th tick adds one unit, reprices and sets CountSegundo back to 0.
     */
    public void StartTimerTaxiMetro() {
        try{
            if (timerTaximetro == null) {
                StopTimerTaxiMetro = false;
                timerTaximetro = new Timer();
                timerTaximetro.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CountSegundo = CountSegundo +1;
                                if (CountSegundo>=mPTaximetros.getNSegundos()){
                                    CountUnidades=CountUnidades+1;
                                    setCalculosTaximetro(CountUnidades);
                                    CountSegundo=0;
                                }
                                TxtValueProBar.setText(CountSegundo+"");
                                ProBarTempo.setProgress(CountSegundo);
                            }
                        });
                    }
                }, 0, 1000);
            }
        }catch (Exception ignored){}
    }
    /**
     * Cancels and drops the timer, because a cancelled java.util.Timer cannot be scheduled again;
     * the next start creates a new one. CountSegundo is kept.
     */
    public void StopTimerTaxiMetro() {
        if (timerTaximetro != null) {
            timerTaximetro.cancel();
            timerTaximetro = null;
        }
    }


    /**
     * Only Play and onStart start this timer; the stop button, onDestroy and Play itself stop it.
     */
    public void StartTimerRecorrido() {
        try{
            // Starting keeps the minute count (Play sets it to 0, onStart restores it). The first
            // tick fires right away and shows it before incrementing.
            if (timerRecorrido == null) {
                timerRecorrido = new Timer();
                timerRecorrido.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    TxtTiempo.setText("TIEMPO: "+CountSegundoRecorrido+"mn");
                                    CountSegundoRecorrido = CountSegundoRecorrido +1;
                                    // Saved each minute, so a restored trip resumes close to its
                                    // elapsed time.
                                    ValuesTaximetro.put("TempoRecorrido",CountSegundoRecorrido);
                                    App.d.setValueTaximetros(ValuesTaximetro);

                                }catch (JSONException ignored){}

                            }
                        });

                    }
                }, 0, 60000);
             }
        }catch (Exception ignored){}
    }

    /**
     * Same cancel-and-null pattern as StopTimerTaxiMetro, so StartTimerRecorrido can create a new
     * timer later.
     */
    public void StopTimerRecorrido() {
        if (timerRecorrido != null) {
            timerRecorrido.cancel();
            timerRecorrido = null;
        }

    }


    /**
     * Handles each location fix. With a running trip, a speed of 0 starts the waiting timer, and
     * any other speed stops it and adds the metres since the previous fix to Distance and
     * DistanceRecorrida. Whether or not a trip is running, the fix becomes the next origin and
     * refreshes the activity title.
     */
    private final BroadcastReceiver mTaximetroBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                switch (intent.getAction()) {
                    case "com.ralvorio.action.onLocationChanged":
                        try{

                            // The fix is also stored on the application object.
                            App.myLocation=intent.getParcelableExtra("onLocationChanged");
                            if (App.myLocation!= null && App.d.IsPlayTaximetro()){
                                if (App.myLocation.hasSpeed()){
                                    // getSpeed() is in metres per second; multiplying by 3.6 gives
                                    // km/h, rounded to two decimals.
                                    SpeedMaxima =App.RoundDecimal(App.myLocation.getSpeed()*3.6,2);
                                }

                                // Location.getSpeed() returns 0 for a fix without a speed, so such
                                // a fix counts as stopped.
                                if (App.myLocation.getSpeed()==0 && !StopTimerTaxiMetro)
                                    StartTimerTaxiMetro();
                                else{

                                    StopTimerTaxiMetro();
                                    // distanceTo gives the metres between the previous fix and
                                    // this one.
                                    Distance = locationTaximetro.distanceTo(App.myLocation)+Distance;
                                    if (SpeedMaxima<=40) {
                                        DistanceMaxima = mPTaximetros.getNMetros();
                                    }
                                    // Faster driving shortens the metres per unit: 40 to 50 km/h
                                    // gives 95, 50 to 60 gives 90, above 80 gives 85, and between
                                    // 60 and 80 the previous value stays. At exactly 40 the rule
                                    // above sets getNMetros() and this one then sets 95.
                                    if (SpeedMaxima>=40 && SpeedMaxima<=50){DistanceMaxima = 95;} else if(SpeedMaxima>=50 && SpeedMaxima<=60 ){DistanceMaxima = 90;}
                                    else if (SpeedMaxima>80) {DistanceMaxima = 85;}
                                    // Example at 45 km/h: the threshold is 95, so Distance 60 plus
                                    // a 40 m segment makes 100; one unit is added and Distance
                                    // returns to 0, dropping the extra 5 m.
                                    if (Distance >= DistanceMaxima) {
                                        CountUnidades = CountUnidades + 1;
                                        setCalculosTaximetro(CountUnidades);
                                        Distance = 0.0f;
                                        App.d.setValueTaximetros(ValuesTaximetro);
                                    }

                                    // Divided by 1000 so the trip total is in kilometres; it is
                                    // stored rounded as KmRecorrido.
                                    DistanceRecorrida = locationTaximetro.distanceTo(App.myLocation)/1000 + DistanceRecorrida;
                                    TxtMetros.setText("RECORRIDO: "+App.RoundDecimal(DistanceRecorrida,2)+"km");
                                    ValuesTaximetro.put("KmRecorrido",App.RoundDecimal(DistanceRecorrida,2));

                                }
                                Log.i("Taximetro","Sp:"+App.myLocation.getSpeed()*3.6+"A: "+App.myLocation.hasSpeed()+" Spr"+App.myLocation.getSpeed());

                            }


                            // A fix received with no trip running still becomes the origin, so a
                            // trip's first segment starts from the last fix before Play.
                            locationTaximetro = App.myLocation;
                            // The title shows the city and unit value, or marks that no tariff
                            // parameters are active.
                            if (!mPTaximetros.getIsActivo()) {
                                getActivity().setTitle((App.d.CityName()==null? "Cagarndo la Ciudad": App.d.CityName())+" SIN PARAMETROS ");
                            } else {
                                getActivity().setTitle("TAXIMETRO :" +
                                        ( App.d.CityName() == null ? "Cagarndo la Ciudad" : App.d.CityName()) + " Vu:$" + mPTaximetros.getValorUnidad());
                            }
                        }catch (Exception ignored){
                            return;
                        }
                        break;
                }
                abortBroadcast();
                clearAbortBroadcast();
            }catch (Exception ignored){

            }
        }
    };

}
