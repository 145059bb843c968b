/*
 * Declares a Retrofit GET call to getproduct, with the response converted into a Product.
 */
package com.belmevio.retrofit.models.interfaces;

import com.belmevio.retrofit.models.pojo.getproduct.Product;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GetProductInterface {
    @GET("getproduct")
    Call<Product> getAllProducts();
}
