/*
 * Mutable record of one collection entry with thirteen text fields: the employee, created date,
 * status and reason, record id, received amount, payment mode, cheque number, status and date,
 * bank, branch and Intrest. Every value, amounts and dates included, is held as a String, so
 * callers parse any number or date themselves, and a field never set reads as null. Each getter
 * and setter maps one to one onto its field with no checks or conversion.
 */
package com.belmevio.models;

public class CollectionChallnDetails {
    /**
     * Package-private, so other classes in this package can read and write these fields directly
     * without going through the accessors.
     */
    String EmployeeID, CreatedDate, Status, Reason, RecordId,RecivedAmount,PaymentMode,ChequeNo,ChequeStatus,ChequeDate,BankName,BranchName,Intrest;

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getRecivedAmount() {
        return RecivedAmount;
    }

    public void setRecivedAmount(String recivedAmount) {
        RecivedAmount = recivedAmount;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        PaymentMode = paymentMode;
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

    public String getChequeDate() {
        return ChequeDate;
    }

    public void setChequeDate(String chequeDate) {
        ChequeDate = chequeDate;
    }

    public String getChequeStatus() {
        return ChequeStatus;
    }

    public void setChequeStatus(String chequeStatus) {
        ChequeStatus = chequeStatus;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(String employeeID) {
        EmployeeID = employeeID;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public String getRecordId() {
        return RecordId;
    }

    public void setRecordId(String recordId) {
        RecordId = recordId;
    }

    public String getIntrest() {
        return Intrest;
    }

    public void setIntrest(String intrest) {
        Intrest = intrest;
    }
}
