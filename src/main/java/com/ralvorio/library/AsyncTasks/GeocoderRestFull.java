/*
 * Turns a location into a city name. It first asks the platform Geocoder for one address and takes
 * its locality. When the Geocoder returns no address, it asks Users/GeocoderRestFull with the JSON
 * argument and reads City. The listener set with setiEventDialog gets onResult with the name, or
 * onError when the result is null.
 */
package com.ralvorio.library.AsyncTasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.ralvorio.library.Interface.IEventsGeocoder;
import com.ralvorio.library.Utils.ApiHttpAsync;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderRestFull extends AsyncTask<JSONObject, Void, String>
{
    Context context;
    Location location;
    String UrlServerApi;
    String Response;
    IEventsGeocoder mIEventsGeocoder;
    public void setiEventDialog(IEventsGeocoder mIEventsGeocoder)
    {
        this.mIEventsGeocoder=mIEventsGeocoder;
    }

    public GeocoderRestFull(Context context, Location location)
    {
        this.context=context;
        this.location=location;
    }

    @Override
    protected String doInBackground(JSONObject... params)
    {
        try
        {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            // Only a null or empty address list falls back to the server. A Geocoder that throws
            // goes straight to the outer catch and yields null. A null locality also ends in
            // onError.
            if(addresses != null && addresses.size() > 0 ) {
                Address address = addresses.get(0);
                Response = address.getLocality();
            }else {
                try {
                    ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(context, "Users/GeocoderRestFull");
                    JSONObject Result = mApiHttpAsync.Get(params[0]);
                    // A missing City only prints a trace and leaves Response null, which still
                    // reaches onError.
                    Response = Result.getString("City");
                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                }
            }
        }catch (Exception e){return null;}
        return Response;
    }

    @Override
    protected void onPostExecute(String Response) {
        super.onPostExecute(Response);
        if(Response==null)
        {
            if(mIEventsGeocoder!=null)mIEventsGeocoder.onError();
            return;
        }
        if(mIEventsGeocoder!=null)mIEventsGeocoder.onResult(Response);

    }


}
