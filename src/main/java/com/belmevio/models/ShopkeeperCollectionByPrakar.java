/*
 * Pairs a received amount with its created date, both as text; the private fields stay null until
 * set.
 */
package com.belmevio.models;

public class ShopkeeperCollectionByPrakar {

    private String RecivedAmount,createdDate;

    public String getRecivedAmount() {
        return RecivedAmount;
    }

    public void setRecivedAmount(String recivedAmount) {
        RecivedAmount = recivedAmount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
