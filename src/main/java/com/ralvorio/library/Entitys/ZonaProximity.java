/*
 * Named zone with a centre coordinate, an int Diametro and a float Distance that a caller can fill
 * in and read back.
 */
package com.ralvorio.library.Entitys;

public class ZonaProximity {

    private String Id;
    private String Name;
    private double Latitud;
    private double Longitud;
    /**
     * Set only; there is no getter for it.
     */
    private int Diametro;
    /**
     * A float while the coordinates are doubles, so a double distance must be cast before
     * setDistance; it reads 0.0f until set.
     */
    private float Distance;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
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

    public void setDiametro(int Diametro) {
        this.Diametro = Diametro;
    }

    public float getDistance() {
        return Distance;
    }

    public void setDistance(float Distance) {
        this.Distance = Distance;
    }
}
