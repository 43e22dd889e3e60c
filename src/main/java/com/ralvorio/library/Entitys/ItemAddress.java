/*
 * Address-book entry made of a name, an address and a reference text; the reference can be set but
 * not read back from this class.
 */
package com.ralvorio.library.Entitys;

public class ItemAddress {

    private String Name;
    private String Address;
    private String Referen;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setReferen(String Referen) {
        this.Referen = Referen;
    }
}
