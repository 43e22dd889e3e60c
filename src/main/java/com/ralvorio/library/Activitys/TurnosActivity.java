/*
 * Shows a driver's current shift, or the list of all shifts when none is active, and lets the
 * driver start or stop that shift. Each start opens a progress dialog and asks
 * Drivers/IsActiveTurno for the driver's shift. The answer either fills the shift panel or hides
 * it and starts LoadingTurnosAsync to fill the list from Drivers/GetAllShiftsDrivers. Both inner
 * tasks share the activity's views, the dialog and IdTurno, and the dialog is dismissed by
 * whichever task ends the chain. The start/stop button uses its own label as the current state.
 */
package com.ralvorio.library.Activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvorio.library.AsyncTasks.UpdateStateTurnoAsync;
import com.ralvorio.library.Entitys.ShiftsDrivers;
import com.ralvorio.library.Library;
import com.ralvorio.library.R;
import com.ralvorio.library.Utils.ApiHttpAsync;
import com.ralvorio.library.Utils.ListaTurnosAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TurnosActivity extends AppCompatActivity {

    private Library App;
    ListView ListVTurnos;
    LinearLayout LayouListview;
    LinearLayout LayouTunos;
    TextView TxtName;
    TextView TxtNhoras;
    TextView TxtValorHora;
    TextView TxtConsumidad;
    TextView TxtPago;
    TextView TxtInicio;
    Button BtnActivarTurno;
    public ProgressDialog mProgressDialog;
    /**
     * Shift id taken from the last IsActive result and sent as Idt on each button press. It stays
     * null until a shift has been shown.
     */
    String IdTurno;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnos);
        App = (Library) getApplication();
        ListVTurnos=(ListView)findViewById(R.id.ListVTurnos);
        LayouListview=(LinearLayout)findViewById(R.id.LayouListview);
        LayouTunos=(LinearLayout)findViewById(R.id.LayouTunos);
        TxtName=(TextView)findViewById(R.id.TxtName);
        TxtNhoras=(TextView)findViewById(R.id.TxtNhoras);
        TxtValorHora=(TextView)findViewById(R.id.TxtValorHora);
        TxtConsumidad=(TextView)findViewById(R.id.TxtConsumidad);
        TxtPago=(TextView)findViewById(R.id.TxtPago);
        TxtInicio=(TextView)findViewById(R.id.TxtInicio);
        BtnActivarTurno=(Button)findViewById(R.id.BtnParaTurno);
        BtnActivarTurno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONObject mparams=new JSONObject();
                    mparams.put("Id",App.d.getDatosDriver().getId());
                    mparams.put("Idt",IdTurno);

                    // The label is the state. INICIAR TURNO sends State 1 and relabels to PARAR
                    // TURNO, and PARAR TURNO sends State 0 and relabels back. The relabel happens
                    // here, before the request has run.
                    switch (BtnActivarTurno.getText().toString())
                    {
                        case "INICIAR TURNO":
                            mparams.put("State",1);
                            BtnActivarTurno.setText("PARAR TURNO");
                            break;
                        case "PARAR TURNO":
                            mparams.put("State",0);
                            BtnActivarTurno.setText("INICIAR TURNO");
                            break;
                    }

                    // Runs with the base context, and nothing in this handler reads the task's
                    // result.
                    new UpdateStateTurnoAsync(getBaseContext()).execute(mparams);
                }catch (JSONException e){}
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Shown on every start, in place of the one an earlier start left open. It is
            // dismissed by the IsActive result, or, when there is no active shift, by
            // LoadingTurnosAsync.
            if (mProgressDialog != null) mProgressDialog.dismiss();
            mProgressDialog = ProgressDialog.show(TurnosActivity.this, null, "CONSULTANDO...", true);
            JSONObject mparams=new JSONObject();
            mparams.put("Id",App.d.getDatosDriver().getId());
            new IsActiveTurnoDriverAsync(TurnosActivity.this).execute(mparams);
        }catch (Exception e)
        {
            // Reached when the driver data or the request parameters cannot be built: no answer
            // will close the dialog.
            if (mProgressDialog != null) mProgressDialog.dismiss();
            Toast.makeText(getApplication(),"Hay Un Error con sus Datos porfavor\nIdentifiquese Nuevamente " , Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }


    /**
     * Reads the driver's shift in the background, then on the UI thread picks which of the two
     * panels to show.
     */
    public class IsActiveTurnoDriverAsync extends AsyncTask<JSONObject, Void, ShiftsDrivers> {

        Context context;
        ShiftsDrivers mShiftsDrivers;

        public IsActiveTurnoDriverAsync(Context context)
        {
            this.context=context;
        }

        @Override
        protected ShiftsDrivers doInBackground(JSONObject... params) {
            try{

                ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/IsActiveTurno");
                JSONObject Response = mApiHttpAsync.Get(params[0]);
                // A null response, a missing key or any other exception all give null, and
                // onPostExecute then only closes the dialog.
                if(Response == null)return null;

                mShiftsDrivers = new ShiftsDrivers();
                mShiftsDrivers.setName(Response.getString("Name"));
                mShiftsDrivers.setId(Response.getString("Id"));
                mShiftsDrivers.setNHours(Response.getInt("NHours"));
                mShiftsDrivers.setValueHours(Response.getDouble("ValueHours"));
                mShiftsDrivers.setStart(Response.getString("Start"));
                mShiftsDrivers.setConsumedHours(Response.getInt("ConsumedHours"));
                mShiftsDrivers.setState(Response.getInt("State"));
                mShiftsDrivers.setPayment(Response.getDouble("Payment"));

            }catch (JSONException e)
            {
                return null;
            }catch (Exception e)
            {
                return null;
            }
            return mShiftsDrivers;
        }

        @Override
        protected void onPostExecute(ShiftsDrivers Result) {
            super.onPostExecute(Result);
            // A Name that reads as the text null (org.json's getString turns a JSON null into that
            // string) means there is no active shift. The list panel is shown and loaded, and the
            // dialog stays open for LoadingTurnosAsync to dismiss.
            if(Result!=null&&Result.getName().equals("null"))
            {
                LayouTunos.setVisibility(View.GONE);
                LayouListview.setVisibility(View.VISIBLE);
                new LoadingTurnosAsync(getBaseContext()).execute();
            }else if(Result!=null)
            {
                IdTurno=Result.getId();
                mProgressDialog.dismiss();
                LayouTunos.setVisibility(View.VISIBLE);
                LayouListview.setVisibility(View.GONE);
                TxtName.setText(Result.getName());
                // The empty-string concatenation turns the number into text. Passing a bare int to
                // setText would look it up as a string resource id instead.
                TxtNhoras.setText(Result.getNHours()+"");
                TxtValorHora.setText(Result.getValueHours() +"");
                TxtConsumidad.setText(Result.getConsumedHours()+"");
                TxtPago.setText(Result.getPayment()+"");
                TxtInicio.setText(Result.getStart());
                // States 0 and 1 map to the two labels the click handler switches between, and 3
                // disables the button. Any other value leaves the label unchanged.
                switch (Result.getState())
                {
                    case 0:
                        BtnActivarTurno.setText("INICIAR TURNO");
                        break;
                    case 1:
                        BtnActivarTurno.setText("PARAR TURNO");
                        break;
                    case 3:
                        BtnActivarTurno.setText("TURNO BLOQUEADO");
                        BtnActivarTurno.setEnabled(false);
                        break;
                }
            }else
            {
                mProgressDialog.dismiss();
            }
        }

    }

    /**
     * Fills the list with every shift from Drivers/GetAllShiftsDrivers. It is started by
     * IsActiveTurnoDriverAsync when no shift is active, with the progress dialog still showing.
     */
    public class LoadingTurnosAsync extends AsyncTask<Void, Void, ArrayList<ShiftsDrivers>>
    {

        Context context;
        ArrayList<ShiftsDrivers> List;
        public LoadingTurnosAsync(Context context)
        {
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ShiftsDrivers> doInBackground(Void... params) {
            try{

                ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/GetAllShiftsDrivers");
                JSONArray Response = mApiHttpAsync.GetArray();
                if(Response == null)return null;
                System.out.printf("response",Response.toString());
                List=new ArrayList<ShiftsDrivers>();
                // Runs once per array entry, so an empty array gives an empty list. An entry
                // missing a key or of the wrong type is skipped, and the others are kept.
                for(int i=0;i<=Response.length()-1;i++)
                {
                    ShiftsDrivers mShiftsDrivers = new ShiftsDrivers();
                    try {

                        JSONObject ob=Response.getJSONObject(i);

                        mShiftsDrivers.setName(ob.getString("Name"));
                        mShiftsDrivers.setId(ob.getString("Id"));
                        mShiftsDrivers.setNHours(ob.getInt("NHours"));
                        mShiftsDrivers.setValueHours(ob.getDouble("ValueHours"));
                        mShiftsDrivers.setIsActivo(ob.getBoolean("IsActivo"));
                        mShiftsDrivers.setCreateDate(ob.getString("CreateDate"));
                        List.add(mShiftsDrivers);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }catch (Exception e){
                // An exception outside the per-entry catch drops the whole list.
                return null;
            }
            return List;
        }


        @Override
        protected void onPostExecute(ArrayList<ShiftsDrivers> Result) {
            super.onPostExecute(Result);
            try {
                // The dialog is closed even when loading failed. A null Result leaves the list
                // without an adapter.
                mProgressDialog.dismiss();
                if(Result!=null)
                {
                    String Id=App.d.getDatosDriver().getId();
                    // The driver id is read here on the UI thread and given to the adapter with
                    // the shifts. Any exception is swallowed after the dialog is already gone.
                    ListVTurnos.setAdapter(new ListaTurnosAdapter(TurnosActivity.this,Id,Result));
                }
            }catch (Exception e){}
        }
    }

}
