/*
 * Mutable coordinate pair in doubles, 0.0 until set, spelled Latitud/Longitud as in the other
 * Spanish-named entities.
 */
package com.ralvorio.library.Entitys;

public class LocalizacionDriver {

    private double Latitud;
    private double Longitud;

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
}
