/*
 * Snapshot of device and SIM identifiers, operator names and a coordinate pair; the class offers
 * setters alone.
 */
package com.ralvorio.library.Entitys;

public class StateTelephony {

    /**
     * The strings stay null, and the two coordinates 0.0, until they are set.
     */
    private String DeviceId;
    private String NetworkOperatorName;
    private String SimOperator;
    private String SVersion;
    private String SimSerialNumber;
    private double Latitude;
    /**
     * Spelled Logitude, as is its setter, so any mapping by field name must use that spelling
     * rather than Longitude.
     */
    private double Logitude;

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public void setNetworkOperatorName(String NetworkOperatorName) {
        this.NetworkOperatorName = NetworkOperatorName;
    }

    public void setSimOperator(String SimOperator) {
        this.SimOperator = SimOperator;
    }

    public void setSVersion(String SVersion) {
        this.SVersion = SVersion;
    }

    public void setSimSerialNumber(String SimSerialNumber) {
        this.SimSerialNumber = SimSerialNumber;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public void setLogitude(double Logitude) {
        this.Logitude = Logitude;
    }
}
