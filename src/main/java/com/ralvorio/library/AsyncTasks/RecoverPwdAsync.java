/*
 * Passes the first execute argument to Drivers/SetRecoverPwd in the background. Nothing is
 * returned, and any exception, including a missing argument, ends the task silently.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class RecoverPwdAsync extends AsyncTask<JSONObject, Void, Void>
{

    Context context;
    public RecoverPwdAsync(Context context)
    {
        this.context=context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/SetRecoverPwd");
            mApiHttpAsync.Get(params[0]);
        }catch (Exception e){}
        return null;
    }
}
