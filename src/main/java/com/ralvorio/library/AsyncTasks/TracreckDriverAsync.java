/*
 * Reads a JSON reply from ApiHttpAsync.Get for Drivers/GetTracker in the background. When both
 * Latitud and Longitud parse as doubles, it publishes them on the main thread as a local broadcast
 * with action com.ralvorio.action.OnTrackerDriver.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvorio.library.Entitys.LocalizacionDriver;
import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONException;
import org.json.JSONObject;

public class TracreckDriverAsync extends AsyncTask<JSONObject,Void,LocalizacionDriver>{

    /**
     * Filled on the worker thread. The return value, not this field, is what reaches
     * onPostExecute.
     */
    LocalizacionDriver mLocalizacionDriver;
    Context context;

    public TracreckDriverAsync(Context context) {
        this.context = context;
    }

    @Override
    protected LocalizacionDriver doInBackground(JSONObject... params) {

        // Stays null if the call throws or either key is missing or not numeric, and then no
        // broadcast is sent.
        LocalizacionDriver driver = null;

        try {

            JSONObject j_object = new ApiHttpAsync(context,"Drivers/GetTracker").Get(params[0]);
            mLocalizacionDriver = new LocalizacionDriver();
            mLocalizacionDriver.setLatitud(j_object.getDouble("Latitud"));
            mLocalizacionDriver.setLongitud(j_object.getDouble("Longitud"));

            driver = mLocalizacionDriver;

        } catch (JSONException e) {

        }catch (Exception ex){

        }

        return driver;
    }

    @Override
    protected void onPostExecute(LocalizacionDriver localizacionDriver) {
        super.onPostExecute(localizacionDriver);

        if (localizacionDriver != null){

            // Receivers read the coordinates as doubles from the extras Lat and Log.
            Intent mIntent = new Intent("com.ralvorio.action.OnTrackerDriver");
            mIntent.putExtra("Lat",localizacionDriver.getLatitud());
            mIntent.putExtra("Log",localizacionDriver.getLongitud());

            LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
        }
    }
}
