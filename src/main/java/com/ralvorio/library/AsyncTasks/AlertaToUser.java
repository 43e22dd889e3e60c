/*
 * Sends the given JSON to Users/SetAlertaToUser through ApiHttpAsync.Get in the background. Both
 * the reply and any exception are ignored, so callers learn nothing of the outcome.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class AlertaToUser extends AsyncTask<JSONObject, Void, Void>
{
    Context context;
    public AlertaToUser(Context context)
    {
        this.context=context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {

        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Users/SetAlertaToUser");
            mApiHttpAsync.Get(params[0]);
        }catch (Exception e){}
        return null;
    }
}
