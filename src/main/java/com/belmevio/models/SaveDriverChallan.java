/*
 * Gathers the values for saving a driver challan as thirteen strings: BranchId, Qty, weight,
 * StringQty, StringWt, EmployeeId, MobileDate, Id, rplsqty, Taketray, givetray, Rate and Toral.
 * Each field has one getter and one setter that pass the value straight through. Nothing is
 * parsed, so quantities, weights and rates stay text, and a field never set reads as null.
 */
package com.belmevio.models;

public class SaveDriverChallan {
    /**
     * Package-private, so classes in this package can reach these fields without the accessors.
     */
    String BranchId, Qty, weight, StringQty, StringWt, EmployeeId, MobileDate, Id, rplsqty, Taketray, givetray,Rate,Toral;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getBranchId() {
        return BranchId;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getStringQty() {
        return StringQty;
    }

    public void setStringQty(String stringQty) {
        StringQty = stringQty;
    }

    public String getStringWt() {
        return StringWt;
    }

    public void setStringWt(String stringWt) {
        StringWt = stringWt;
    }

    public String getEmployeeId() {
        return EmployeeId;
    }

    public void setEmployeeId(String employeeId) {
        EmployeeId = employeeId;
    }

    public String getMobileDate() {
        return MobileDate;
    }

    public void setMobileDate(String mobileDate) {
        MobileDate = mobileDate;
    }

    public String getRplsqty() {
        return rplsqty;
    }

    public void setRplsqty(String rplsqty) {
        this.rplsqty = rplsqty;
    }

    public String getGivetray() {
        return givetray;
    }

    public void setGivetray(String givetray) {
        this.givetray = givetray;
    }

    public String getTaketray() {
        return Taketray;
    }

    public void setTaketray(String taketray) {
        Taketray = taketray;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getToral() {
        return Toral;
    }

    public void setToral(String toral) {
        Toral = toral;
    }
}
