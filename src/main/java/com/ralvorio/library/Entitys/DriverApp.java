/*
 * Driver profile record: Id and Ids, Nit, name, email, two phone fields, Placa, image link,
 * ranking, address and coordinates. Only Id can be read back; every other field has a setter
 * alone.
 */
package com.ralvorio.library.Entitys;

public class DriverApp {

    private String Id;
    /**
     * A separate String from Id; nothing in this class relates the two.
     */
    private String Ids;
    private String Nit;
    private String Name;
    private String Email;
    private String Mobil;
    private String Phone;
    private String Placa;
    private String Urlimg;
    /**
     * An int, so assigning a double ranking needs a cast that drops the fraction; it defaults to
     * 0.
     */
    private int Ranking;
    private String Address;
    private double Latitud;
    private double Longitud;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setIds(String Ids) {
        this.Ids = Ids;
    }

    public void setNit(String Nit) {
        this.Nit = Nit;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public void setMobil(String Mobil) {
        this.Mobil = Mobil;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public void setPlaca(String Placa) {
        this.Placa = Placa;
    }

    public void setUrlimg(String Urlimg) {
        this.Urlimg = Urlimg;
    }

    public void setRanking(int Ranking) {
        this.Ranking = Ranking;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setLatitud(double Latitud) {
        this.Latitud = Latitud;
    }

    public void setLongitud(double Longitud) {
        this.Longitud = Longitud;
    }
}
