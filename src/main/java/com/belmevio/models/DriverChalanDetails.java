/*
 * Mutable record of one driver challan line, every value kept as a String: employee, branch,
 * product, challan id, Date, MN, Qty, weight, record id, rate, rplsqty, givetray and Taketray.
 * Accessors read and write the fields directly with no conversion. The static newestFirst
 * comparator orders records by record id, newest first, and fits a list sort as a method
 * reference.
 */
package com.belmevio.models;

public class DriverChalanDetails {
    String EmployeeId,BranchId,Product,ChalanId,Date,MN,Qty,weight,Recordid,rate,rplsqty,givetray,Taketray;

    public String getProduct() {
        return Product;
    }

    public void setProduct(String product) {
        Product = product;
    }

    public String getMN() {
        return MN;
    }

    public void setMN(String mn) {
        MN = mn;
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

    /**
     * Orders chalans newest first: record ids are numbers sent as text, so a longer id is a later
     * one, and ids of one length compare as text.
     */
    public static int newestFirst(DriverChalanDetails a, DriverChalanDetails b) {
        // Both record ids must be non-null, or length() throws. For "99" and "100" the lengths
        // differ, giving 3 - 2 = 1, so "100" sorts first; for "12" and "15" the lengths match and
        // "15".compareToIgnoreCase("12") is positive, so "15" sorts first.
        String x1 = a.getRecordid();
        String x2 = b.getRecordid();
        return x2.length() != x1.length() ? x2.length() - x1.length() : x2.compareToIgnoreCase(x1);
    }

    public String getRecordid() {
        return Recordid;
    }

    public void setRecordid(String recordid) {
        Recordid = recordid;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getEmployeeId() {
        return EmployeeId;
    }

    public void setEmployeeId(String employeeId) {
        EmployeeId = employeeId;
    }

    public String getBranchId() {
        return BranchId;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    public String getChalanId() {
        return ChalanId;
    }

    public void setChalanId(String chalanId) {
        ChalanId = chalanId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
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
}
