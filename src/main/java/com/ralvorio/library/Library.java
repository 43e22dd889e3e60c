/*
 * Application subclass that the runtime creates before any activity or service. Its onCreate fills
 * the shared TelephonyManager and DatosUsers, so both fields are null until then. Screens reach it
 * by casting getApplication(). The helpers here cover device identity, the app version string,
 * decimal rounding and log lines for tracking calls.
 */
package com.ralvorio.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import com.ralvorio.library.Utils.DatosUsers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * The application object every screen and the service share: stored data, last fix and device.
 * Analytics is an outside service: trackEvent, trackScreenView and trackException are a plain
 * stand-in that only writes to the log.
 */
public class Library extends Application {

    public DatosUsers d;
    public Location myLocation;
    public TelephonyManager mTelephonyManager;
    /**
     * Stays 0 unless something assigns it; MainActivity hands it to InitFragment.newInstance.
     */
    public int orientation;

    @Override
    public void onCreate() {
        super.onCreate();
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        d = new DatosUsers(this);
    }

    @SuppressLint("MissingPermission")
    public String getIMEI() {
        return mTelephonyManager.getDeviceId();
    }

    /**
     * The first device account that is an e-mail address, or "" when there is none.
     */
    public String GetEmail() {
        for (Account account : AccountManager.get(this).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return "";
    }

    public String GetGuid() {
        // Returns a new random 36-character UUID text on each call; a caller that needs a stable
        // id must store the first one.
        return UUID.randomUUID().toString();
    }

    public String Version() {
        // With versionName "1.2" and versionCode 5 this gives "VERSION :1.2.5"; Info() runs twice
        // to build it.
        return "VERSION :" + Info().versionName + "." + Info().versionCode;
    }

    public PackageInfo Info() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed while the app runs, so the checked exception is
            // rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public double RoundDecimal(double value, int places) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 with places
        // 2 becomes 2.68. HALF_UP rounds ties away from zero, so -2.5 with places 0 becomes -3.0.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public void trackEvent(String category, String action, String label) {
        // Joins the three parts with " | " under the tag Analytics; a null part prints as null.
        Log.i("Analytics", category + " | " + action + " | " + label);
    }

    public void trackScreenView(String screenName) {
        Log.i("Analytics", "Screen: " + screenName);
    }

    public void trackException(Exception e) {
        Log.e("Analytics", "Exception", e);
    }
}
