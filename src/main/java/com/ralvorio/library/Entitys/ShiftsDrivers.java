/*
 * Record of one driver shift: name, id, hour counts, ValueHours, start text, state, payment,
 * active flag and creation text.
 */
package com.ralvorio.library.Entitys;

public class ShiftsDrivers {

    private String Name;
    private String Id;
    /**
     * NHours and ConsumedHours are ints, so hours are whole numbers here, while ValueHours and
     * Payment are doubles. No method relates these fields, so the caller must compute any total.
     */
    private int NHours;
    private double ValueHours;
    /**
     * Start and CreateDate are plain strings, with no parsing or format check.
     */
    private String Start;
    private int ConsumedHours;
    /**
     * State is 0 until set; IsActivo and CreateDate have setters but no getters.
     */
    private int State;
    private double Payment;
    private boolean IsActivo;
    private String CreateDate;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public int getNHours() {
        return NHours;
    }

    public void setNHours(int NHours) {
        this.NHours = NHours;
    }

    public double getValueHours() {
        return ValueHours;
    }

    public void setValueHours(double ValueHours) {
        this.ValueHours = ValueHours;
    }

    public String getStart() {
        return Start;
    }

    public void setStart(String Start) {
        this.Start = Start;
    }

    public int getConsumedHours() {
        return ConsumedHours;
    }

    public void setConsumedHours(int ConsumedHours) {
        this.ConsumedHours = ConsumedHours;
    }

    public int getState() {
        return State;
    }

    public void setState(int State) {
        this.State = State;
    }

    public double getPayment() {
        return Payment;
    }

    public void setPayment(double Payment) {
        this.Payment = Payment;
    }

    public void setIsActivo(boolean IsActivo) {
        this.IsActivo = IsActivo;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }
}
