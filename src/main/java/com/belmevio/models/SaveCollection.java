/*
 * Gathers the values for saving one collection entry as nine strings: branch, received amount,
 * employee, payment mode, bank, cheque number, intrest, count and DT. Each has a plain getter and
 * setter. None converts or validates, so a cheque field simply stays null when never set.
 */
package com.belmevio.models;

public class SaveCollection {
    /**
     * Package-private, so code in this package can also set these fields directly, bypassing the
     * setters.
     */
    String BranchId,RecivedAmount,EmployeeID,PaymentMode,BankName,ChequeNo,intrest,count,DT;

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        PaymentMode = paymentMode;
    }

    public String getBranchId() {
        return BranchId;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getChequeNo() {
        return ChequeNo;
    }

    public void setChequeNo(String chequeNo) {
        ChequeNo = chequeNo;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(String employeeID) {
        EmployeeID = employeeID;
    }

    public String getIntrest() {
        return intrest;
    }

    public void setIntrest(String intrest) {
        this.intrest = intrest;
    }

    public String getRecivedAmount() {
        return RecivedAmount;
    }

    public void setRecivedAmount(String recivedAmount) {
        RecivedAmount = recivedAmount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }


    public String getDT() {
        return DT;
    }

    public void setDT(String dT) {
        DT = dT;
    }


}
