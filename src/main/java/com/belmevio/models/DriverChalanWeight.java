/*
 * Holds one row of type, quantity and weight, all kept as strings, with an empty constructor and
 * plain getters and setters.
 */
package com.belmevio.models;

public class DriverChalanWeight {

    String Type, Qty, Weight;

    public DriverChalanWeight() {
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }
}
