/*
 * Serializable record of one service request: passenger and driver ids, place name, zone, address
 * and reference, a coordinate pair, display fields, state and tip. Plain Java serialization lets
 * it travel whole, for example through Bundle.putSerializable.
 */
package com.ralvorio.library.Entitys;

import java.io.Serializable;

public class BasePublicServices implements Serializable {

    /**
     * AppTest.offer builds a JSON offer whose keys are exactly these field names, leaving out only
     * DateCreate.
     */
    private String Id;
    private String IdUserApp;
    /**
     * Has a setter and no getter; the test offer sends an empty string for it.
     */
    private String IdDriver;
    private String Name;
    private String Zona;
    private String Address;
    private String Referen;
    /**
     * Degrees held as doubles; the test offer carries 4.6570 and -74.0590, and unset both stay
     * 0.0.
     */
    private double Latitud;
    private double Longitud;
    private String Symbol;
    private String UrlImg;
    private int State;
    private int Tct;
    /**
     * Held as text rather than a number: the test offer sends "2000", while State, Tct and Typ are
     * ints that default to 0.
     */
    private String Tip;
    private int Typ;
    /**
     * There is no setter, so an object filled only through the setters returns null from
     * getDateCreate.
     */
    private String DateCreate;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getIdUserApp() {
        return IdUserApp;
    }

    public void setIdUserApp(String IdUserApp) {
        this.IdUserApp = IdUserApp;
    }

    public void setIdDriver(String IdDriver) {
        this.IdDriver = IdDriver;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getZona() {
        return Zona;
    }

    public void setZona(String Zona) {
        this.Zona = Zona;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getReferen() {
        return Referen;
    }

    public void setReferen(String Referen) {
        this.Referen = Referen;
    }

    public double getLatitud() {
        return Latitud;
    }

    public void setLatitud(double Latitud) {
        this.Latitud = Latitud;
    }

    public double getLongitud() {
        return Longitud;
    }

    public void setLongitud(double Longitud) {
        this.Longitud = Longitud;
    }

    public void setSymbol(String Symbol) {
        this.Symbol = Symbol;
    }

    public void setUrlImg(String UrlImg) {
        this.UrlImg = UrlImg;
    }

    public void setState(int State) {
        this.State = State;
    }

    public void setTct(int Tct) {
        this.Tct = Tct;
    }

    public String getTip() {
        return Tip;
    }

    public void setTip(String Tip) {
        this.Tip = Tip;
    }

    public int getTyp() {
        return Typ;
    }

    public void setTyp(int Typ) {
        this.Typ = Typ;
    }

    public String getDateCreate() {
        return DateCreate;
    }
}
