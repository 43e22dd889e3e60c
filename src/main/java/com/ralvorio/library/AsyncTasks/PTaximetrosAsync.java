/*
 * Sends the given JSON to Devices/SetPTaximetros in the background and, back on the UI thread,
 * saves a non-null reply through DatosUsers.setPTaximetros.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Utils.ApiHttpAsync;
import com.ralvorio.library.Utils.DatosUsers;

import org.json.JSONObject;

public class PTaximetrosAsync extends AsyncTask<JSONObject, Void, JSONObject>
{
    Context context;
    JSONObject mPTaximetros;
    public PTaximetrosAsync(Context context)
    {
        this.context=context;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context,"Devices/SetPTaximetros");
            mPTaximetros = mApiHttpAsync.Get(params[0]);
        }
        catch (Exception e){return null;}
        return mPTaximetros;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // A failed call returns null, so setPTaximetros is not called and this task writes
        // nothing.
        if(jsonObject!=null)new DatosUsers(context).setPTaximetros(jsonObject);
    }
}
