/*
 * Holds one row of a shopkeeper report as nine strings: created date, branch number, customer,
 * purchase, interest, received amount, balance, and the Dayopening and DayClosing figures. Getters
 * and setters pass values straight through, so amounts stay unparsed text and any field never set
 * reads as null.
 */
package com.belmevio.models;

public class ShopkeeperReport {

    String CreatedDate,BranchNo,Customer,Purchase,interest,BalanceAmount,Dayopening,DayClosing;
    /**
     * Declared apart from the other fields but package-private like them, with its own getter and
     * setter below.
     */
    String RecivedAmount;

    public String getBranchNo() {
        return BranchNo;
    }

    public void setBranchNo(String branchNo) {
        BranchNo = branchNo;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getCustomer() {
        return Customer;
    }

    public void setCustomer(String customer) {
        Customer = customer;
    }

    public String getPurchase() {
        return Purchase;
    }

    public void setPurchase(String purchase) {
        Purchase = purchase;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getRecivedAmount() {
        return RecivedAmount;
    }

    public void setRecivedAmount(String recivedAmount) {
        RecivedAmount = recivedAmount;
    }

    public String getBalanceAmount() {
        return BalanceAmount;
    }

    public void setBalanceAmount(String balanceAmount) {
        BalanceAmount = balanceAmount;
    }

    public String getDayopening() {
        return Dayopening;
    }

    public void setDayopening(String dayopening) {
        Dayopening = dayopening;
    }

    public String getDayClosing() {
        return DayClosing;
    }

    public void setDayClosing(String dayClosing) {
        DayClosing = dayClosing;
    }
}
