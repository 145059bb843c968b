/*
 * Plain holder for one branch: numeric id, name and first mobile number, set through the
 * three-argument constructor or the setters. The no-argument constructor leaves the id 0 and both
 * strings null.
 */
package com.belmevio.models;

public class BranchData {
    int BranchId;


    String BranchName;
    String Mobile1;

    public BranchData(int branchId, String branchName, String mobile1) {
        BranchId = branchId;
        BranchName = branchName;
        Mobile1 = mobile1;
    }

    public BranchData() {
    }

    public int getBranchId() {
        return BranchId;
    }

    public void setBranchId(int branchId) {
        BranchId = branchId;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getMobile1() {
        return Mobile1;
    }

    public void setMobile1(String mobile1) {
        Mobile1 = mobile1;
    }
}
