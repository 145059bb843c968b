/*
 * Holds one line of a rate list as six strings: an ID, the Iteam, its unit, yesterday's rate, the
 * current rate and a discounted rate. Nothing is parsed or checked, so rates stay text, and any
 * field never set reads as null.
 */
package com.belmevio.models;

public class PaperRate {

    String ID,Iteam,Unit,YesterdayRate,Rate,DiscountedRate;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getIteam() {
        return Iteam;
    }

    public void setIteam(String iteam) {
        Iteam = iteam;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getYesterdayRate() {
        return YesterdayRate;
    }

    public void setYesterdayRate(String yesterdayRate) {
        YesterdayRate = yesterdayRate;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getDiscountedRate() {
        return DiscountedRate;
    }

    public void setDiscountedRate(String discountedRate) {
        DiscountedRate = discountedRate;
    }
}
