/*
 * Calls Devices/DeleteNotification with the one JSON argument it is executed with. The reply is
 * discarded and exceptions are swallowed, so a failed call leaves no trace for the caller.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class DeleteNotificationAsync extends AsyncTask<JSONObject, Void, Void>
{
    Context context;
    public DeleteNotificationAsync(Context context)
    {
        this.context=context;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Devices/DeleteNotification");
            mApiHttpAsync.Get(params[0]);
        }catch (Exception e){}
        return null;
    }
}
