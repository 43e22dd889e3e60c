/*
 * Callback pair whose two methods each receive an Android Location object.
 */
package com.ralvorio.library.Interface;

import android.location.Location;

public interface IEventsMyReceiver {
    public void onConnected(Location location);
    public void onLocationChanged(Location location);
}
