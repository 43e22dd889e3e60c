/*
 * Mutable latitude/longitude pair in doubles, both 0.0 until set. The English spellings differ
 * from LocalizacionDriver's Latitud/Longitud, which matters to any mapping by field name.
 */
package com.ralvorio.library.Entitys;

public class DeviceLocations {

    private double Latitude;
    private double Longitude;

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }
}
