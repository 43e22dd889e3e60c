/*
 * Finds the zone nearest to a location. When that zone differs from the stored zone name, it
 * stores the new name, broadcasts com.ralvorio.action.onZona locally and reports the zone through
 * ZonaUpdataAsync. The zone list comes from DatosUsers and is fetched from
 * Drivers/GetAllZonaByLocality only when the stored list is null or empty. Distances are written
 * onto each zone object, then the list is sorted nearest first.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvorio.library.Entitys.ZonaProximity;
import com.ralvorio.library.Utils.ApiHttpAsync;
import com.ralvorio.library.Utils.DatosUsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrentZonasAsync extends AsyncTask<JSONObject, Void, List<ZonaProximity>>
{

    Context context;
    String DeviceId;
    Location location;
    DatosUsers mDatosUsers;
    List<ZonaProximity> ListZona;
    List<ZonaProximity> ListZonaResult;

    public CorrentZonasAsync(Context context,String DeviceId,Location location)
    {
        this.context=context;
        this.location=location;
        this.DeviceId=DeviceId;
        mDatosUsers=new DatosUsers(context);
        try {
            // A JSONException here marks the list as absent, so doInBackground fetches it from the
            // server.
            ListZona=mDatosUsers.getListZona();
        } catch (JSONException e) {
            ListZona=null;
        }
    }

    @Override
    protected List<ZonaProximity> doInBackground(JSONObject... params) {

        try
        {
            if(ListZona==null||ListZona.size()==0)
            {
                ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/GetAllZonaByLocality");
                JSONArray Response = mApiHttpAsync.GetArray(params[0]);
                if(Response == null)return null;
                // The response is saved first and then read back, so this run uses the same parsed
                // list that later runs will load.
                mDatosUsers.SetListZona(Response);
                ListZona=mDatosUsers.getListZona();
            }
        } catch (JSONException e) {
            return null;
        } catch (Exception e){
            return null;
        }
        return ListZona;
    }

    @Override
    protected void onPostExecute(List<ZonaProximity> zonaProximities) {
        super.onPostExecute(zonaProximities);
        // With no location or no list, nothing is stored, broadcast or sent.
        if(location==null||zonaProximities==null)return;

        ListZonaResult=new ArrayList<ZonaProximity>();
        for (ZonaProximity it: zonaProximities) {
            Location rl=new Location("Result");
            rl.setLatitude(it.getLatitud());
            rl.setLongitude(it.getLongitud());
            // distanceTo gives metres as a float. For example, a zone 0.01 degrees of latitude
            // away is about 1,110 m.
            float distance = location.distanceTo(rl);
            it.setDistance(distance);
            ListZonaResult.add(it);
        }

        // Boxing to Double compares the floats numerically, so index 0 holds the nearest zone.
        // Ties keep their list order because Collections.sort is stable.
        Collections.sort(ListZonaResult, new Comparator<ZonaProximity>() {
            public int compare(ZonaProximity p1, ZonaProximity p2)
            {return new Double(p1.getDistance()).compareTo(new Double(p2.getDistance()));}
        });

        if(ListZonaResult.size()>0){
                ZonaProximity mZonaProximity=ListZonaResult.get(0);

                // An unchanged nearest zone sends nothing, so repeated fixes inside one zone cause
                // no broadcast and no server call.
                if(!mDatosUsers.ZonaName().equals(mZonaProximity.getName())){
                    try {
                        mDatosUsers.ZonaName(mZonaProximity.getName());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.ralvorio.action.onZona").putExtra("ZonaOrder","..."));
                        JSONObject mparams=new JSONObject();
                        mparams.put("DeviceId",DeviceId);
                        mparams.put("idZona",mZonaProximity.getId());
                        new ZonaUpdataAsync(context).execute(mparams);
                    } catch (JSONException e) {}
            }
        }
    }
}
