/*
 * Runs as a long-lived started Android service that tracks the device location, periodically
 * reports it to a server and reacts to the server's replies. onStartCommand dispatches on the
 * intent action: Connected registers GPS and network location updates, reports device details and
 * starts a Timer; StopConnected drops the foreground notification and stops the timer;
 * Notifications feeds a JSON message straight to StarNotifications. Each timer tick posts to the
 * main thread, where UpdatemyLocation uploads the last fix and hands any non-null reply to
 * StarNotifications, which switches on its Type to broadcast locally, speak, beep, bring
 * MainActivity forward or reschedule the timer. State shared with the rest of the app lives on the
 * Library application object, mainly App.myLocation and the App.d settings.
 */
package com.ralvorio.library.Servics;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.ralvorio.library.AsyncTasks.CorrentZonasAsync;
import com.ralvorio.library.AsyncTasks.DeleteNotificationAsync;
import com.ralvorio.library.AsyncTasks.GeocoderRestFull;
import com.ralvorio.library.AsyncTasks.PTaximetrosAsync;
import com.ralvorio.library.AsyncTasks.SetCurrentCityAsync;
import com.ralvorio.library.AsyncTasks.StateTelephonyAsync;
import com.ralvorio.library.AsyncTasks.TracreckDriverAsync;
import com.ralvorio.library.Entitys.BasePublicServices;
import com.ralvorio.library.Entitys.DriverApp;
import com.ralvorio.library.Entitys.StateTelephony;
import com.ralvorio.library.Interface.IEventsGeocoder;
import com.ralvorio.library.Library;
import com.ralvorio.library.MainActivity;
import com.ralvorio.library.R;
import com.ralvorio.library.Utils.ApiHttpAsync;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own LocationListener, so the same instance is passed to requestLocationUpdates in
 * onStartCommand and to removeUpdates in onDestroy.
 */
public class MyService extends Service implements LocationListener {

    public static final String OnUserAppToDriver = "com.ralvorio.action.OnUserAppToDriver";
    public static final String OnTrackerDriver = "com.ralvorio.action.OnTrackerDriver";

    /**
     * Local broadcast actions sent by StarNotifications; receivers read the payload from extras:
     * onNotification under "onNotification", OnSsd under "IsServics" and "Msg", onZona under
     * "ZonaOrder", onAlertServices under "onAlertServices".
     */
    public static final String OnSsd = "com.ralvorio.action.OnSsd";
    public static final String onSpeed = "com.ralvorio.action.onSpeed";
    public static final String onZona = "com.ralvorio.action.onZona";
    public static final String onAlertServices = "com.ralvorio.action.onAlertServices";
    public static final String onNotification = "com.ralvorio.action.onNotification";

    /**
     * Also sent by StarNotifications: OnTypeAlert carries its text under "OnTypeAlert" and
     * OnCancelServices under "OnCancelServices".
     */
    public static final String OnTypeAlert = "com.ralvorio.action.OnTypeAlert";
    public static final String OnCancelServices = "com.ralvorio.action.OnCancelServices";

    /**
     * onConnected and onLocationChanged broadcasts carry a Location under an extra key equal to
     * their action's short name; OnControlRemoto is sent with no extras.
     */
    public static final String onDeviceLocations = "com.ralvorio.action.onDeviceLocations";
    public static final String OnControlRemoto = "com.ralvorio.action.OnControlRemoto";
    public static final String onLocationChanged = "com.ralvorio.action.onLocationChanged";
    public static final String onConnected = "com.ralvorio.action.onConnected";

    /**
     * Actions matched by the switch in onStartCommand; Autoinit does nothing there beyond
     * returning START_STICKY.
     */
    public static final String StopConnected = "com.ralvorio.action.StopConnected";
    public static final String Connected = "com.ralvorio.action.Connected";
    public static final String Notifications = "com.ralvorio.action.Notifications";
    public static final String Autoinit = "com.ralvorio.action.autoinit";

    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 0;

    /**
     * Set in onCreate and then used by onStartCommand, onLocationChanged and onDestroy, which the
     * service lifecycle runs after onCreate.
     */
    LocationManager locationManager;

    /**
     * A null timer is the stopped marker: startTimer schedules only while it is null and
     * stoptimertask sets it back to null, so at most one Timer runs at a time.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created when the service object is constructed, so it posts to the main thread's looper,
     * which the timer ticks rely on.
     */
    public final Handler handler = new Handler();
    /**
     * Tick period in milliseconds, read from App.d in onCreate and replaced when a type 9 message
     * arrives.
     */
    private long TimerPost;

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private Library App;
    private TextToSpeech mTts;
    private ToneGenerator toneG;
    /**
     * Toggled between 1 and 2 by each timer tick to pick the foreground icon.
     */
    int foregroundIcon = 1;
    /**
     * Guard so only one UpdatemyLocation upload is in flight; set on a tick, cleared when the task
     * fails or finishes.
     */
    Boolean IsExecute = false;
    /**
     * Guard so only one city lookup runs at a time; cleared by both geocoder callbacks.
     */
    Boolean IsExecuteSWCity = false;
    /**
     * Filled from the telephony manager and the current fix in onConnected.
     */
    public final StateTelephony mStateTelephony = new StateTelephony();

    /**
     * Shows a user-facing notification only when App.d.IsTaxista() is true; the fixed id 1001
     * makes each new message replace the previous one instead of stacking.
     */
    private void runNotification(String Msg) {
        if (App.d.IsTaxista()) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls,
            // updating it rather than creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification notification = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(Msg)
                    .setContentIntent(pendingIntent).build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1001, notification);
        }
    }

    /**
     * Icons 1 and 2 differ only in the small icon resource, and 3 changes the text; any other
     * value does nothing, and so does a non-taxi user, in which case the service is not put in the
     * foreground.
     */
    private void runAsForeground(int icon) {
        if (App.d.IsTaxista()) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            switch (icon) {
                case 1:
                    Notification notification1 = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("De Taxista para Taxistas")
                            .setContentIntent(pendingIntent).build();
                    // Every branch uses id 81, so a later call replaces the current foreground
                    // notification; StopConnected cancels this same id.
                    startForeground(81, notification1);
                    break;
                case 2:
                    Notification notification2 = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.ic_launcherg)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("De Taxista para Taxistas")
                            .setContentIntent(pendingIntent).build();
                    startForeground(81, notification2);
                    break;
                case 3:
                    Notification notification3 = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText("De Taxista para el publico")
                            .setContentIntent(pendingIntent).build();
                    startForeground(81, notification3);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The tone generator and speech engine are created once here and released in onDestroy;
        // StarNotifications uses both for alerts.
        toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        mTts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Initialisation is asynchronous, so the default locale is only applied once the
                // engine reports it started without error.
                if (status != TextToSpeech.ERROR) {
                    mTts.setLanguage(Locale.getDefault());
                }
            }
        });

        // App must be assigned before runAsForeground and TimerPost below, since both read App.d.
        App = (Library) getApplication();

        // Read once here; startTimer uses this value as the period, so it must be set before the
        // first Connected action.
        TimerPost = App.d.TimerPost();

        // Starts in the foreground with icon 1; the Connected action switches to icon 2.
        runAsForeground(1);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With neither location permission granted, App.myLocation keeps whatever value it already
        // had; getLastKnownLocation itself may return null when the GPS provider has no fix.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            App.myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Does nothing unless a fix exists; then broadcasts it and sends device identifiers, operator
     * details and coordinates to StateTelephonyAsync. The bundle argument is never read, which is
     * why onStartCommand passes null.
     */
    public void onConnected(Bundle dataBundle) {
        try {
            if (App.myLocation != null) {
                LocalBroadcastManager.getInstance(getBaseContext())
                        .sendBroadcast(new Intent(onConnected)
                                .putExtra("onConnected", App.myLocation));

                try {
                    // Telephony reads that throw are caught below, logged and reported through
                    // App.trackException rather than propagating to the caller.
                    mStateTelephony.setDeviceId(App.mTelephonyManager.getDeviceId());
                    mStateTelephony.setNetworkOperatorName(App.mTelephonyManager.getNetworkOperatorName());
                    mStateTelephony.setSimOperator(App.mTelephonyManager.getSimOperator());
                    mStateTelephony.setSVersion(App.mTelephonyManager.getDeviceSoftwareVersion());
                    mStateTelephony.setSimSerialNumber(App.mTelephonyManager.getSimSerialNumber());
                    mStateTelephony.setLatitude(App.myLocation.getLatitude());
                    mStateTelephony.setLogitude(App.myLocation.getLongitude());

                    // The same getters are called again to build the JSON that is actually sent;
                    // key spellings such as Logitude are sent as they stand.
                    JSONObject ObjRes = new JSONObject();
                    ObjRes.put("DeviceId", App.mTelephonyManager.getDeviceId());
                    ObjRes.put("SVersion", App.mTelephonyManager.getDeviceSoftwareVersion());
                    ObjRes.put("SimOperator", App.mTelephonyManager.getSimOperator());
                    ObjRes.put("NetworkOperatorName", App.mTelephonyManager.getNetworkOperatorName());
                    ObjRes.put("SimSerialNumber", App.mTelephonyManager.getSimSerialNumber());
                    ObjRes.put("Latitude", App.myLocation.getLatitude());
                    ObjRes.put("Logitude", App.myLocation.getLongitude());

                    StateTelephonyAsync mInterfaz = new StateTelephonyAsync(getBaseContext());
                    mInterfaz.execute(ObjRes);

                } catch (Exception e) {
                    e.printStackTrace();
                    App.trackException(e);
                }
            }

        } catch (Exception ex) {
            App.trackException(ex);
        }

    }

    /**
     * Adds the distance since the previous fix to App.d.TDistancia in kilometres, then stores and
     * broadcasts the new fix and, when no city is known yet, starts a city lookup.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location.hasSpeed() && App.myLocation != null) {
            // distanceTo returns metres, so dividing by 1000 gives kilometres: a fix 250 m from
            // the previous one with a running total of 1.5 stores 1.75. Fixes without speed, or
            // the very first fix, add nothing.
            App.d.TDistancia((location.distanceTo(App.myLocation) / 1000) + App.d.TDistancia());
        }

        App.myLocation = location;

        LocalBroadcastManager.getInstance(getBaseContext())
                .sendBroadcast(new Intent(onLocationChanged)
                        .putExtra("onLocationChanged", App.myLocation));

        // A lookup starts only while no city name is stored and none is already running, so a
        // successful result stops further lookups.
        if (App.myLocation != null && App.d.CityName() == null && IsExecuteSWCity == false) {
            try {
                IsExecuteSWCity = true;

                GeocoderRestFull mInterfaz = new GeocoderRestFull(getBaseContext(), App.myLocation);
                JSONObject mRequestParams = new JSONObject();
                mRequestParams.put("lat", App.myLocation.getLatitude());
                mRequestParams.put("log", App.myLocation.getLongitude());
                mInterfaz.execute(mRequestParams);
                mInterfaz.setiEventDialog(new IEventsGeocoder() {
                    @Override
                    public void onResult(String result) {
                        IsExecuteSWCity = false;
                        try {
                            // Stores the city name, then registers it with the device IMEI through
                            // SetCurrentCityAsync and runs PTaximetrosAsync with the same name;
                            // failures here are ignored.
                            App.d.CityName(result);
                            JSONObject ObjRes = new JSONObject();
                            ObjRes.put("DeviceId", App.getIMEI());
                            ObjRes.put("Name", result);
                            SetCurrentCityAsync mInterfaz = new SetCurrentCityAsync(getBaseContext());
                            mInterfaz.execute(ObjRes);

                            JSONObject ParamsData = new JSONObject();
                            ParamsData.put("name", result);
                            PTaximetrosAsync mInterfacez = new PTaximetrosAsync(getBaseContext());
                            mInterfacez.execute(ParamsData);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError() {
                        IsExecuteSWCity = false;
                    }
                });


            } catch (JSONException e) {
                // A JSONException while building the request returns early, skipping the GPS check
                // below.
                return;
            }
        }

        // Fixes can still come from the network provider, so this toast repeats on every fix while
        // GPS is off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(getBaseContext(), "Activa el GPS!\nPara mejorar tu localizacion", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText(getBaseContext(), "GPS: Activado", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText(getBaseContext(), "GPS: Desactivado", Toast.LENGTH_SHORT).show();
    }


    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any exception or error raised while handling an action is swallowed, and START_STICKY is
     * returned in every case so the system recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            switch (intent.getAction()) {
                case Connected:
                    // A minimum time of 0 and a minimum distance of 1 metre on both providers feed
                    // the same listener, so fixes arrive as often as either provider supplies
                    // them.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, this);

                    // Broadcasts the known fix and reports the device, as a connection does.
                    onConnected(null);

                    // Replaces the onCreate notification with the icon 2 variant under the same
                    // id.
                    runAsForeground(2);
                    // Has no effect if the timer is already running, so repeated Connected actions
                    // do not stack timers.
                    startTimer();
                    break;
                case Autoinit:

                    break;
                case StopConnected:
                    // cancelAll also clears the message notification with id 1001.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(81);
                        notificationManager.cancelAll();
                    }
                    // Removes the foreground notification and stops the timer, but the service
                    // itself keeps running and keeps receiving location updates.
                    stopForeground(true);
                    stoptimertask();
                    break;
                case Notifications:
                    // The Menssage extra must hold a JSON object string; a parse failure is
                    // swallowed by the handler below.
                    StarNotifications(new JSONObject(intent.getStringExtra("Menssage")));
                    break;
            }
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Location updates are removed only when one of the location permissions is still
            // granted.
            if (locationManager != null)
                locationManager.removeUpdates(MyService.this);
        }

        // Released whatever the permissions.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        if (toneG != null)
            toneG.release();

        // Cancels the Timer so no further ticks are scheduled once the service is destroyed.
        stoptimertask();
    }

    /**
     * Schedules the first tick 20 s after the call and then one every TimerPost ms; with TimerPost
     * 30000 ticks fall at 20 s, 50 s and 80 s. To apply a new period, call stoptimertask first, as
     * the type 9 message does.
     */
    public void startTimer() {
        //set a new Timer
        if (timer == null) {
            // A fresh TimerTask is built for each new Timer because a TimerTask that has already
            // been scheduled cannot be scheduled again.
            timer = new Timer();
            //initialize the TimerTask's job
            initializeTimerTask();
            //schedule the timer, first run after 20000ms, then every TimerPost ms
            timer.schedule(timerTask, 20000, TimerPost);
        }
    }

    /**
     * it sets the timer to stop
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            // Cancelling discards pending ticks; clearing the field lets the next startTimer
            // create a new Timer.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * it creates the task that periodically posts the device location
     */
    public void initializeTimerTask() {
        try {
            // TimerTask.run executes on the Timer's background thread. Posting to handler, which
            // was created with the service on the main thread, moves the work to the main thread,
            // where the Toasts, the AsyncTask.execute calls and the IsExecute/foregroundIcon
            // fields are used.
            timerTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // A new upload starts only after the previous one has finished;
                            // meanwhile the tracking, debug and icon steps below still run on
                            // every tick.
                            if (IsExecute == false) {
                                //Actualizacion del dispositivo con la posicion
                                IsExecute = true;
                                UpdatemyLocation mUpdate = new UpdatemyLocation(getBaseContext());
                                // Uploads the current App.myLocation, which doInBackground reads
                                // as params[0].
                                mUpdate.execute(App.myLocation);

                                // The zone request runs only when the app's package name equals
                                // the one compared here, sending the stored city name with the
                                // IMEI and current fix.
                                if (App.Info().packageName.equals("com.ralvorio.taxivipdriver")) {
                                    try {
                                        JSONObject ParamsData = new JSONObject();
                                        ParamsData.put("name", App.d.CityName());

                                        CorrentZonasAsync mInterfaz = new CorrentZonasAsync(getBaseContext(), App.getIMEI(), App.myLocation);
                                        mInterfaz.execute(ParamsData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // While a service is active, the driver id is sent to
                            // TracreckDriverAsync on every tick, independent of the upload guard.
                            if (App.d.IsServicsActivo()) {
                                try {
                                    DriverApp mDriverApp = App.d.getDriverApp();
                                    JSONObject ParamsData = new JSONObject();
                                    ParamsData.put("Idd", mDriverApp.getId());

                                    TracreckDriverAsync mInterfaz = new TracreckDriverAsync(getBaseContext());
                                    mInterfaz.execute(ParamsData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The coordinate toast appears only for taxi users with a debugger
                            // attached.
                            if (App.d.IsTaxista() && Debug.isDebuggerConnected()) {
                                String msg = "Updated Location: " + Double.toString(App.myLocation.getLatitude()) + "," + Double.toString(App.myLocation.getLongitude());
                                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                            }

                            // foregroundIcon alternates between 1 and 2 on each tick. Because
                            // startForeground reuses id 81, the foreground notification is
                            // replaced each time and its icon toggles.
                            if (foregroundIcon == 1) {
                                // The field toggles even for non-taxi users, for whom
                                // runAsForeground does nothing.
                                runAsForeground(foregroundIcon);
                                foregroundIcon = 2;
                            } else if (foregroundIcon == 2) {
                                runAsForeground(foregroundIcon);
                                foregroundIcon = 1;
                            }
                        }

                    });
                }
            };
        } catch (Exception ex) {
            App.trackException(ex);
        }
    }

    /**
     * Inner, non-static task, so it reads App and clears IsExecute on the enclosing service;
     * doInBackground posts the fix to "Devices/SetDeviceLocationsNew" through ApiHttpAsync.Post
     * and returns the reply, or null when anything throws.
     */
    public class UpdatemyLocation extends AsyncTask<Location, Void, JSONObject> {
        Context context;
        JSONObject Result;

        public UpdatemyLocation(Context context) {
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(Location... params) {
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("DeviceId", App.mTelephonyManager.getDeviceId());
                jsonParam.put("Latitud", params[0].getLatitude());
                jsonParam.put("Longitud", params[0].getLongitude());
                // Speed and time are sent as strings by concatenating with an empty string.
                jsonParam.put("Speed", "" + params[0].getSpeed());
                jsonParam.put("IsTime", "" + params[0].getTime());
                // Builds versionName plus "." plus versionCode, e.g. name 2.1 and code 15 give
                // "2.1.15".
                jsonParam.put("Vs", App.Info().versionName + "." + App.Info().versionCode);
                jsonParam.put("ValueTaximetros", App.d.getValueTaximetros());

                ApiHttpAsync mApiHttpAsync = new ApiHttpAsync(getBaseContext(), "Devices/SetDeviceLocationsNew");
                Result = mApiHttpAsync.Post(jsonParam);
            } catch (Exception e) {
                App.trackException(e);
                // Clears the guard from the background thread on failure; onPostExecute then
                // clears it again and, with a null result, dispatches nothing.
                IsExecute = false;
            }
            return Result;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // Clearing the guard lets the next tick start another upload; only a non-null reply is
            // handed to StarNotifications.
            IsExecute = false;
            if (response != null)
                StarNotifications(response);
        }
    }

    /**
     * Dispatches on the integer Type, whose Value is plain text or a nested JSON string depending
     * on the type; after the switch the notification Id is sent for deletion. A missing Type or Id
     * ends in the JSONException handler, which logs and reports it.
     */
    public void StarNotifications(JSONObject response) {
        Log.i("Start - Notifications", response.toString());
        try {
            switch (response.getInt("Type")) {
                case 1:
                    //Notificacion informativas...

                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(onNotification)
                                    .putExtra("onNotification", response.getString("Value")));
                    // Type 1 both broadcasts the text and posts the system notification, the
                    // latter only for taxi users.
                    runNotification(response.getString("Value"));
                    break;
                case 2:
                    try {
                        // Type 2 is accepted only when no alert or taximeter is active and the
                        // state is non-zero; the alert flag is set first, so any type 2 offer
                        // arriving while one is being handled takes the else branch.
                        if (!App.d.IsAlertaActivo() && !App.d.IsTaxiMetroActivo() && App.d.GetState() != 0) {
                            App.d.IsAlertaActivo(true);


                            BasePublicServices mBasePublicServices = new BasePublicServices();
                            JSONObject Result = new JSONObject(response.getString("Value"));
                            mBasePublicServices.setId(Result.getString("Id"));
                            mBasePublicServices.setIdUserApp(Result.getString("IdUserApp"));
                            mBasePublicServices.setIdDriver(Result.getString("IdDriver"));
                            mBasePublicServices.setName(Result.getString("Name"));
                            mBasePublicServices.setZona(Result.getString("Zona"));
                            mBasePublicServices.setAddress(Result.getString("Address"));
                            mBasePublicServices.setReferen(Result.getString("Referen"));
                            mBasePublicServices.setLatitud(Result.getDouble("Latitud"));
                            mBasePublicServices.setLongitud(Result.getDouble("Longitud"));
                            mBasePublicServices.setSymbol(Result.getString("Symbol"));
                            mBasePublicServices.setUrlImg(Result.getString("UrlImg"));
                            mBasePublicServices.setState(Result.getInt("State"));
                            mBasePublicServices.setTct(Result.getInt("Tct"));
                            mBasePublicServices.setTip(Result.getString("Tip"));
                            mBasePublicServices.setTyp(Result.getInt("Typ"));

                            // Stores the raw JSON offer in App.d; the parsed object is what
                            // receivers get in the broadcast.
                            App.d.setPublicServices(Result);

                            StarActivity();

                            toneG.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 1000);
                            // getString returns the text "null" for a JSON null, so an offer
                            // without a tip speaks only the address and carries a tip of 0.00.
                            if (!mBasePublicServices.getTip().equals("null")) {
                                mTts.speak(Result.getString("Address") + "\nPROPINA", TextToSpeech.QUEUE_FLUSH, null);
                            } else {
                                mBasePublicServices.setTip("0.00");
                                mTts.speak(Result.getString("Address"), TextToSpeech.QUEUE_FLUSH, null);
                            }
                            LocalBroadcastManager.getInstance(getApplicationContext())
                                    .sendBroadcast(new Intent(onAlertServices)
                                            .putExtra("onAlertServices", mBasePublicServices));
                        } else {
                            // not available: keep the notification on the server
                            return;
                        }
                        // Parse or playback errors are swallowed by the catch below, leaving the
                        // switch through the following break.
                        break;
                    } catch (Exception ex) {
                    }
                    break;
                case 3:
                    // Type 3 brings MainActivity forward before parsing; the driver service flag
                    // is set only when IsServics is the string "true".
                    StarActivity();
                    JSONObject Value = new JSONObject(response.getString("Value"));
                    try {
                        toneG.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 1000);
                        mTts.speak(Value.getString("Msg"), TextToSpeech.QUEUE_FLUSH, null);

                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent(OnSsd)
                                        .putExtra("IsServics", Value.getString("IsServics"))
                                        .putExtra("Msg", Value.getString("Msg")));
                        if (Value.getString("IsServics").equals("true"))
                            App.d.IsServicsActivoDriver(true);
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    // Type 4 stores the zone order text in App.d and broadcasts it.
                    String Orden = response.getString("Value");
                    App.d.ZonaOrder(Orden);

                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(onZona)
                                    .putExtra("ZonaOrder", Orden));
                    break;
                // TypeAlert 1 speaks a fixed arrival phrase and 2 broadcasts Msg and beeps; any
                // other value does nothing.
                case 6: //Type Message
                    try {
                        JSONObject TypeAlert = new JSONObject(response.getString("Value"));
                        if (TypeAlert.getInt("TypeAlert") == 1) {
                            StarActivity();
                            toneG.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 1000);
                            mTts.speak("TU SERVICIO YA LLEGO", TextToSpeech.QUEUE_FLUSH, null);
                        } else if (TypeAlert.getInt("TypeAlert") == 2) {
                            StarActivity();
                            LocalBroadcastManager.getInstance(getApplicationContext())
                                    .sendBroadcast(new Intent(OnTypeAlert)
                                            .putExtra("OnTypeAlert", TypeAlert.getString("Msg")));
                            toneG.startTone(ToneGenerator.TONE_PROP_BEEP, 1000);
                        }
                        break;
                    } catch (Exception ex) {
                    }
                    break;
                // Type 7 brings MainActivity forward, beeps, reads the cancellation text aloud and
                // broadcasts it.
                case 7: //Cancelacion de Servicios
                    try {
                        StarActivity();
                        toneG.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 1000);
                        mTts.speak(response.getString("Value"), TextToSpeech.QUEUE_FLUSH, null);

                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent(OnCancelServices)
                                        .putExtra("OnCancelServices", response.getString("Value")));
                        break;
                    } catch (Exception ex) {
                    }
                    break;
                // Type 8 announces itself and sends OnControlRemoto with no payload.
                case 8: //Control Remoto
                    toneG.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 1000);
                    mTts.speak("Iniciando control remoto", TextToSpeech.QUEUE_FLUSH, null);

                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(OnControlRemoto));
                    break;
                case 9:
                    try {
                        // Value is the new period in ms, stored in App.d and copied to TimerPost.
                        // Stop then start is needed because startTimer ignores calls while a timer
                        // exists; with Value 15000 the next tick comes after 20 s, then every 15
                        // s.
                        App.d.TimerPost(response.getLong("Value"));
                        TimerPost = App.d.TimerPost();
                        stoptimertask();
                        startTimer();
                    } catch (Exception ex) {
                    }
                    break;
            }

            // Unless the Id equals the constant compared here, the handled notification is sent to
            // DeleteNotificationAsync with the device IMEI.
            if (!response.getString("Id").equals("00000000-0000-0000-0000-000000000000")) {
                //Elimar la notificacion
                JSONObject ObjRes = new JSONObject();
                ObjRes.put("DeviceId", App.getIMEI());
                ObjRes.put("Id", response.getString("Id"));

                DeleteNotificationAsync mInterfaz = new DeleteNotificationAsync(getBaseContext());
                mInterfaz.execute(ObjRes);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            App.trackException(e);
        }
    }

    /**
     * Starts MainActivity as a launcher-style intent from the service; FLAG_ACTIVITY_NEW_TASK is
     * needed because the caller is not an activity, and any failure is ignored.
     */
    public void StarActivity() {
        try {
            Intent _intent = new Intent();
            _intent.setAction(Intent.ACTION_MAIN);
            _intent.addCategory(Intent.CATEGORY_LAUNCHER);

            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName cn = new ComponentName(getBaseContext(), MainActivity.class);
            _intent.setComponent(cn);

            startActivity(_intent);

        } catch (Exception e) {
        }
    }

    /**
     * Holds a Dialog passed in through setDialog and hands it to the framework from
     * onCreateDialog, so setDialog must be called before the fragment is shown.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        // Global field to contain the error dialog
        private Dialog mDialog = null;

        // Default constructor. Sets the dialog field to null
        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }

    }
}
