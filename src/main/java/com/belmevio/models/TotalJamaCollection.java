/*
 * Holds a user id, name and total, each a String with a plain getter and setter; Name is an
 * ordinary field despite its position.
 */
package com.belmevio.models;

public class TotalJamaCollection {
    String UserId, total;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }


    String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
