/*
 * Passes the first JSONObject to ApiHttpAsync.GetString for Drivers/SetServicesDriver on a worker
 * thread. On the main thread, it hands any non-null reply to MyService as a notifications action,
 * then calls the optional listener. setOnEvent must run before execute for the listener to hear
 * anything.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvorio.library.Interface.IEventsAsync;
import com.ralvorio.library.Servics.MyService;
import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class SetCurrentServices extends AsyncTask<JSONObject,Void,String> {

    Context context;
    /**
     * Optional: when null, no callbacks are made.
     */
    private IEventsAsync mIEventsAsync;

    public SetCurrentServices(Context context) {
        this.context = context;
    }

    public void setOnEvent(IEventsAsync mIEventsAsync) {
        this.mIEventsAsync = mIEventsAsync;
    }

    @Override
    protected String doInBackground(JSONObject... params) {

        // Stays null when the request throws, so onPostExecute skips starting the service.
        String response = null;

        try {

            response = new ApiHttpAsync(context, "Drivers/SetServicesDriver").GetString(params[0]);


        } catch (Exception ex) {

            // onError runs here on the worker thread, not the main thread. If it throws, it is
            // called a second time from the inner catch.
            try {
                if (mIEventsAsync != null) {
                    mIEventsAsync.onError();
                }

            }catch (Exception ex2){

                if (mIEventsAsync != null) {
                    mIEventsAsync.onError();
                }
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.i("Set-ServicesDriver",String.valueOf(response));
        if (response != null) {

            Intent mIntent = new Intent(context, MyService.class).setAction("com.ralvorio.action.Notifications").putExtra("Menssage",response);
            context.startService(mIntent);
        }

       // Runs on every completion, including after an onError from doInBackground, and passes null
       // instead of the reply.
       if (mIEventsAsync != null){
            mIEventsAsync.onResult(null);
        }

    }
}
