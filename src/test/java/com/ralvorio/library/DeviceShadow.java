/*
 * Robolectric shadow that answers TelephonyManager.getDeviceId with the public constant IMEI, so
 * the code under test always gets the same device id and tests can compare against it.
 */
package com.ralvorio.library;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device's part: Robolectric's TelephonyManager has no device id of its own. */
@Implements(TelephonyManager.class)
public class DeviceShadow extends ShadowTelephonyManager {

    public static final String IMEI = "356938035643809";

    @Implementation
    protected String getDeviceId() {
        return IMEI;
    }
}
