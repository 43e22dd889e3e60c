package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvorio.library.Interface.IEventsAsync;
import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONObject;

/**
 * Sends the driver state and notifies an optional listener set through SetEvent.
 */
public class StateUpdateAsync extends AsyncTask<JSONObject,Void,Void> {
    Context context;
    private IEventsAsync mIEventsAsync;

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

            // Called on the worker thread; onResult still follows from onPostExecute.
            if (mIEventsAsync != null){
                mIEventsAsync.onError();
            }


        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try{

            // Runs after every request, success or failure, so this call alone does not mean the
            // state was saved.
            if (mIEventsAsync != null){
                mIEventsAsync.onResult(null);
            }

        }catch (Exception ex){

        }
    }


}
