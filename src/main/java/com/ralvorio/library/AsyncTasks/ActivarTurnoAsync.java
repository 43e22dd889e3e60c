package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

/**
 * Fire-and-forget call to Drivers/SetActivarTurno with the driver and shift ids it is given. Any
 * exception is swallowed, so callers never learn the outcome.
 */
public class ActivarTurnoAsync extends AsyncTask<JSONObject, Void, Void>
{
    Context context;
    public ActivarTurnoAsync(Context context)
    {
        this.context=context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/SetActivarTurno");
            mApiHttpAsync.Get(params[0]);
        }catch (Exception e){}
        return null;
    }
}
