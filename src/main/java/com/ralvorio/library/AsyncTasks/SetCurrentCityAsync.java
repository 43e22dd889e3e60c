/*
 * Background task that passes the first JSONObject given to execute to ApiHttpAsync.Get for
 * Devices/SetCurrentDriverCity. It discards the result.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class SetCurrentCityAsync extends AsyncTask<JSONObject,Void,Void> {
    Context context;

    public SetCurrentCityAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {

        try {

             // Only params[0] is read. Calling execute with no argument throws here, and the empty
             // catch swallows it, so the caller is never told.
             new ApiHttpAsync(context,"Devices/SetCurrentDriverCity").Get(params[0]);


          }catch (Exception ex){

         }

        return null;
    }

}
