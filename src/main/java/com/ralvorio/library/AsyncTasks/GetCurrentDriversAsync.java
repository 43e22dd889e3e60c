/*
 * Fetches the current drivers from Drivers/GetAllCurrentDrivers and rebroadcasts each driver's
 * position as a local com.ralvorio.action.onDeviceLocations intent carrying Latitud and Longitud
 * doubles. Parsing happens off the UI thread. The broadcasts go out in onPostExecute, one per
 * driver, in the server's order.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralvorio.library.Entitys.DeviceLocations;
import com.ralvorio.library.Utils.ApiHttpAsync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentDriversAsync extends AsyncTask<JSONObject, Void, List<DeviceLocations>>
{
    Context context;
    List<DeviceLocations>mDeviceLocations;
    public GetCurrentDriversAsync(Context context)
    {
        this.context=context;
    }

    @Override
    protected List<DeviceLocations> doInBackground(JSONObject... params) {
        try{
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/GetAllCurrentDrivers");
            JSONArray Response = mApiHttpAsync.GetArray(params[0]);
            if(Response == null)return null;
            Log.i("Drivers",Response.toString());
            mDeviceLocations=new ArrayList<DeviceLocations>();
            // Runs once per entry. An entry lacking a numeric Latitud or Longitud is skipped and
            // the rest are kept, so a partial reply still produces broadcasts.
            for(int i=0;i<=Response.length()-1;i++)
            {
                DeviceLocations mDevice = new DeviceLocations();
                try {
                    mDevice.setLatitude(Response.getJSONObject(i).getDouble("Latitud"));
                    mDevice.setLongitude(Response.getJSONObject(i).getDouble("Longitud"));
                    mDeviceLocations.add(mDevice);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            // Any other exception gives null, and onPostExecute then sends nothing.
            return null;
        }
        return mDeviceLocations;
    }

    @Override
    protected void onPostExecute(List<DeviceLocations> deviceLocationses) {
        super.onPostExecute(deviceLocationses);
        if(deviceLocationses==null)return;
        for (DeviceLocations it: deviceLocationses)
        {
            // LocalBroadcastManager delivers these only inside this app. An empty list sends no
            // intent.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.ralvorio.action.onDeviceLocations")
                    .putExtra("Latitud",it.getLatitude())
                    .putExtra("Longitud",it.getLongitude()));
        }
    }
}
