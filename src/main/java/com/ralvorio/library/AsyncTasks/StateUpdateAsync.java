/*
 * Passes the first JSONObject to ApiHttpAsync.Get for Drivers/SetStateDriver in the background,
 * then reports the outcome to an optional listener on the main thread. The failed flag carries
 * that outcome across threads, and SetEvent must be called before execute.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Interface.IEventsAsync;
import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

public class StateUpdateAsync extends AsyncTask<JSONObject,Void,Void> {
    Context context;
    private IEventsAsync mIEventsAsync;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * worker finishes.
     */
    private boolean failed;

    public StateUpdateAsync(Context context) {
        this.context = context;
    }

    public void SetEvent(IEventsAsync mIEventsAsync){
        this.mIEventsAsync = mIEventsAsync;
    }


    @Override
    protected Void doInBackground(JSONObject... params) {

        try {

            new ApiHttpAsync(context,"Drivers/SetStateDriver").Get(params[0]);

        }catch (Exception ex){

            // The listener hears of it on the main thread, in onPostExecute.
            failed = true;

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Exceptions thrown by the listener are swallowed here.
        try{

            // onResult only when the server took the state, onError when the request failed.
            if (mIEventsAsync != null){
                if (failed) mIEventsAsync.onError(); else mIEventsAsync.onResult(null);
            }

        }catch (Exception ex){

        }
    }


}
