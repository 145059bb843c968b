/*
 * Gson model for a JSON object whose "Data" array is read into a list of Datum entries.
 */
package com.belmevio.retrofit.models.pojo.getproduct;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("Data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

}
