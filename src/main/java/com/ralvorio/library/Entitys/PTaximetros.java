/*
 * Configuration record of whole-number values and counts, three double constants, an active flag
 * and a creation date held as text. Every field keeps its Java default (0, 0.0, false or null)
 * until its setter is called.
 */
package com.ralvorio.library.Entitys;

public class PTaximetros {

    private String Id;
    private String IdCity;
    /**
     * ValorUnidad and ValorUnidads are separate fields whose names differ by one letter; only
     * ValorUnidad has a getter.
     */
    private int ValorUnidad;
    private int NMetros;
    private int Banderazo;
    private int ValorUnidads;
    private int NSegundos;
    /**
     * Of Rcm, Rnt, Rar, Rtt, Rpp and Rfv, only Rcm, Rnt and Rfv have getters; Rar, Rtt and Rpp can
     * only be set.
     */
    private int Rcm;
    private int Rnt;
    private int Rar;
    private int Rtt;
    private int Rpp;
    private int Rfv;
    /**
     * Defaults to false, so a record built without setIsActivo returns false from getIsActivo.
     */
    private boolean IsActivo;
    private double ConstantK;
    private double ConstantW;
    /**
     * ConstantK, ConstantW and VelocidadCambio are doubles while the other numeric fields are
     * ints, so mixing them in arithmetic promotes the int operands to double.
     */
    private double VelocidadCambio;
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String CreatDate;

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setIdCity(String IdCity) {
        this.IdCity = IdCity;
    }

    public int getValorUnidad() {
        return ValorUnidad;
    }

    public void setValorUnidad(int ValorUnidad) {
        this.ValorUnidad = ValorUnidad;
    }

    public int getNMetros() {
        return NMetros;
    }

    public void setNMetros(int NMetros) {
        this.NMetros = NMetros;
    }

    public int getBanderazo() {
        return Banderazo;
    }

    public void setBanderazo(int Banderazo) {
        this.Banderazo = Banderazo;
    }

    public void setValorUnidads(int ValorUnidads) {
        this.ValorUnidads = ValorUnidads;
    }

    public int getNSegundos() {
        return NSegundos;
    }

    public void setNSegundos(int NSegundos) {
        this.NSegundos = NSegundos;
    }

    public int getRcm() {
        return Rcm;
    }

    public void setRcm(int Rcm) {
        this.Rcm = Rcm;
    }

    public int getRnt() {
        return Rnt;
    }

    public void setRnt(int Rnt) {
        this.Rnt = Rnt;
    }

    public void setRar(int Rar) {
        this.Rar = Rar;
    }

    public void setRtt(int Rtt) {
        this.Rtt = Rtt;
    }

    public void setRpp(int Rpp) {
        this.Rpp = Rpp;
    }

    public int getRfv() {
        return Rfv;
    }

    public void setRfv(int Rfv) {
        this.Rfv = Rfv;
    }

    public boolean getIsActivo() {
        return IsActivo;
    }

    public void setIsActivo(boolean IsActivo) {
        this.IsActivo = IsActivo;
    }

    public double getConstantK() {
        return ConstantK;
    }

    public void setConstantK(double ConstantK) {
        this.ConstantK = ConstantK;
    }

    public double getConstantW() {
        return ConstantW;
    }

    public void setConstantW(double ConstantW) {
        this.ConstantW = ConstantW;
    }

    public double getVelocidadCambio() {
        return VelocidadCambio;
    }

    public void setVelocidadCambio(double VelocidadCambio) {
        this.VelocidadCambio = VelocidadCambio;
    }

    public String getCreatDate() {
        return CreatDate;
    }

    public void setCreatDate(String CreatDate) {
        this.CreatDate = CreatDate;
    }
}
