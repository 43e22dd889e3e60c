/*
 * Sends the given JSON to Drivers/SetSendFlagDriver with ApiHttpAsync.Post, where the sibling
 * tasks use Get. The reply and any exception are dropped.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class SendFlagAsync extends AsyncTask<JSONObject, Void, Void>
{

    Context context;
    public SendFlagAsync(Context context)
    {
        this.context=context;
    }
    @Override
    protected Void doInBackground(JSONObject... params) {

        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Drivers/SetSendFlagDriver");
            mApiHttpAsync.Post(params[0]);
        }catch (Exception e){}
        return null;
    }

}
