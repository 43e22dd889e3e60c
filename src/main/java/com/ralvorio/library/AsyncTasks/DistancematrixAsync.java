/*
 * Asks the Google Distance Matrix web service for the distance and duration between two locations
 * and passes both human-readable texts to an IEventDistanceMatrix listener. The URL is built once
 * in the constructor. doInBackground fetches it through ApiHttpAsync, and onPostExecute parses it
 * on the UI thread. The listener has to be set with OnSetResult before the result arrives, or the
 * values are dropped.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.ralvorio.library.Interface.IEventDistanceMatrix;
import com.ralvorio.library.Utils.ApiHttpAsync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistancematrixAsync extends AsyncTask<Void, Void, JSONObject>
{

    Context context;
    String UrlServerApi;
    JSONObject mResponse;
    IEventDistanceMatrix miEventDistanceMatrix;
    public  void OnSetResult(IEventDistanceMatrix  iEventDistanceMatrix){this.miEventDistanceMatrix=iEventDistanceMatrix;}

    public DistancematrixAsync(Context context, Location oLocation, Location dLocation)
    {
        this.context=context;
        String origins = oLocation.getLatitude() +","+ oLocation.getLongitude() ;
        String destinations=dLocation.getLatitude()+","+dLocation.getLongitude();
        // Each point becomes a lat,lng pair. For example, latitude 4.6 and longitude -74.08 give
        // origins=4.6,-74.08.
        this.UrlServerApi ="https://maps.googleapis.com/maps/api/distancematrix/json?origins="+origins+"&destinations="+destinations+"&departure_time=now&fare=CUO";
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try
        {
            ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context);
            mApiHttpAsync.setUrl(UrlServerApi);
            mResponse = mApiHttpAsync.GetObject();
        }catch (Exception e){return null;}
        return mResponse;
    }
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        String TextDistance=null;
        String TextDuration=null;
        if(jsonObject==null)return;
        try {
            // Only rows[0].elements[0] is read. A missing rows, elements, distance or duration key
            // (an element with no route has neither) throws JSONException, and the listener is
            // not called.
            JSONArray mElementArray=jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
            TextDistance= mElementArray.getJSONObject(0).getJSONObject("distance").getString("text");
            TextDuration= mElementArray.getJSONObject(0).getJSONObject("duration").getString("text");
            if(miEventDistanceMatrix!=null)miEventDistanceMatrix.OnResult(TextDistance, TextDuration);
        } catch (JSONException e) {}
    }
}
