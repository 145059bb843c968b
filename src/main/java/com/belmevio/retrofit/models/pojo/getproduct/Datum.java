/*
 * Holds one item record read from JSON. @SerializedName binds each field to a JSON key spelled
 * differently from the field name, and each field has a plain getter and setter.
 */
package com.belmevio.retrofit.models.pojo.getproduct;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Renaming the Java field keeps the mapping intact, because the annotation, not the field
     * name, picks the JSON key.
     */
    @SerializedName("ItemName")
    @Expose
    private String itemName;
    /**
     * This is a boxed Double, so it stays null when the key is absent or null in the JSON, and
     * unboxing it without a check throws.
     */
    @SerializedName("Item_Reteal_Price")
    @Expose
    private Double itemRetealPrice;
    /**
     * This is a boxed Integer for the same reason as the price, so getAVQty can return null.
     */
    @SerializedName("AV_qty")
    @Expose
    private Integer aVQty;
    @SerializedName("Iteam_Unit")
    @Expose
    private String iteamUnit;
    @SerializedName("Category")
    @Expose
    private String category;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Double getItemRetealPrice() {
        return itemRetealPrice;
    }

    public void setItemRetealPrice(Double itemRetealPrice) {
        this.itemRetealPrice = itemRetealPrice;
    }

    public Integer getAVQty() {
        return aVQty;
    }

    public void setAVQty(Integer aVQty) {
        this.aVQty = aVQty;
    }



    public String getIteamUnit() {
        return iteamUnit;
    }

    public void setIteamUnit(String iteamUnit) {
        this.iteamUnit = iteamUnit;
    }



    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
