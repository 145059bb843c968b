/*
 * Pairs a received amount with its payment mode, both kept as text; the private fields stay null
 * until their setters run.
 */
package com.belmevio.models;

public class CollectionFindByPrakar {
    private String RecivedAmount,PaymentMode;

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
}
