/*
 * Holds one user's name, numeric user id and numeric department. The three-argument constructor
 * takes id, then name, then department; the no-argument one leaves both ints 0 and the name null.
 */
package com.belmevio.models;

public class Employee {
    String Name;
    int UserId;

    public Employee() {
    }

    public Employee(int userId, String name, int department) {
        UserId = userId;
        Name = name;
        Department = department;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getDepartment() {
        return Department;
    }

    public void setDepartment(int department) {
        Department = department;
    }

    int Department;
}
