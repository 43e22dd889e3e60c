/*
 * Calls Drivers/ServicsPositive with the first execute argument in the background. The response is
 * never read, and any exception is caught and ignored, so the task always finishes with null.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class ServicsPositive extends AsyncTask<JSONObject, Void, Void>
{

    Context context;

    public ServicsPositive(Context context)
    {
        this.context=context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {

        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/ServicsPositive");
            mApiHttpAsync.Get(params[0]);

        }catch (Exception e){}
        return null;
    }
}
