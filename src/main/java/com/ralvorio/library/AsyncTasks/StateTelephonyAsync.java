/*
 * Passes the first JSONObject to ApiHttpAsync.Post for Devices/SetDeviceLocations on a worker
 * thread. Every exception is swallowed and nothing is reported back.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class StateTelephonyAsync extends AsyncTask<JSONObject,Void,Void> {
    Context context;

    public StateTelephonyAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {

        try {

            // Unlike the sibling tasks, this one calls Post rather than Get.
            new ApiHttpAsync(context,"Devices/SetDeviceLocations").Post(params[0]);

        }catch (Exception ex){


        }

        return null;
    }

}
