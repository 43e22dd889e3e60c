/*
 * Profile record of device id, name, email, address, reference and coordinates; the class has
 * setters but no getters.
 */
package com.ralvorio.library.Entitys;

public class Users {

    private String DeviceId;
    private String Name;
    private String Email;
    private String Address;
    private String Referen;
    /**
     * Stays 0.0 when no location was set, which is itself a valid coordinate, so 0.0 does not
     * prove the value is missing.
     */
    private double Latitud;
    private double Longitud;

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setReferen(String Referen) {
        this.Referen = Referen;
    }

    public void setLatitud(double Latitud) {
        this.Latitud = Latitud;
    }

    public void setLongitud(double Longitud) {
        this.Longitud = Longitud;
    }
}
