/*
 * Passes the first JSONObject to ApiHttpAsync.Get for Drivers/UpdateStateTurnoDriverById on a
 * worker thread. It discards the result and every exception.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class UpdateStateTurnoAsync extends AsyncTask<JSONObject,Void,Void> {
    Context context;

    public UpdateStateTurnoAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {

        try {

            // Only params[0] is read, and the reply is never inspected.
            new ApiHttpAsync(context,"Drivers/UpdateStateTurnoDriverById").Get(params[0]);

        }catch (Exception ex){


        }

        return null;
    }

}
