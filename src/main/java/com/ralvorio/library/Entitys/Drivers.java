/*
 * Driver account record with abbreviated field names, held as strings, ints and one boolean.
 * Getters exist only for Id, Nam, Nit, Ema, Mob, Pwd and Pla; the other fields are set and never
 * read back within the class.
 */
package com.ralvorio.library.Entitys;

public class Drivers {

    private String Id;
    /**
     * Lat and Log are Strings here, unlike the doubles in DriverApp and LocalizacionDriver, so
     * arithmetic needs parsing first; both stay null until set.
     */
    private String Lat;
    private String Log;
    private String Nam;
    private String Nit;
    private String Ema;
    private String Mob;
    private String Pwd;
    private String Pla;
    private String Umg;
    /**
     * Cod, Stt, Ttt and Tct default to 0, and IsA to false, when their setters are never called.
     */
    private int Cod;
    private String Gcm;
    private int Stt;
    private boolean IsA;
    private int Ttt;
    private int Tct;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setLat(String Lat) {
        this.Lat = Lat;
    }

    public void setLog(String Log) {
        this.Log = Log;
    }

    public String getNam() {
        return Nam;
    }

    public void setNam(String Nam) {
        this.Nam = Nam;
    }

    public String getNit() {
        return Nit;
    }

    public void setNit(String Nit) {
        this.Nit = Nit;
    }

    public String getEma() {
        return Ema;
    }

    public void setEma(String Ema) {
        this.Ema = Ema;
    }

    public String getMob() {
        return Mob;
    }

    public void setMob(String Mob) {
        this.Mob = Mob;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String Pwd) {
        this.Pwd = Pwd;
    }

    public String getPla() {
        return Pla;
    }

    public void setPla(String Pla) {
        this.Pla = Pla;
    }

    public void setUmg(String Umg) {
        this.Umg = Umg;
    }

    public void setCod(int Cod) {
        this.Cod = Cod;
    }

    public void setGcm(String Gcm) {
        this.Gcm = Gcm;
    }

    public void setStt(int Stt) {
        this.Stt = Stt;
    }

    public void setIsA(boolean IsA) {
        this.IsA = IsA;
    }

    public void setTtt(int Ttt) {
        this.Ttt = Ttt;
    }

    public void setTct(int Tct) {
        this.Tct = Tct;
    }
}
