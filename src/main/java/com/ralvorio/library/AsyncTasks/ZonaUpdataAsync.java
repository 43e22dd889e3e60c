/*
 * Passes the first JSONObject to ApiHttpAsync.Get for Devices/SetCurrentZona on a worker thread.
 * The reply is dropped and every exception, including a missing argument, is swallowed.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class ZonaUpdataAsync extends AsyncTask<JSONObject,Void,Void> {
    Context context;

    public ZonaUpdataAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {

        try {

            new ApiHttpAsync(context,"Devices/SetCurrentZona").Get(params[0]);

        }catch (Exception ex){


        }

        return null;
    }

}
