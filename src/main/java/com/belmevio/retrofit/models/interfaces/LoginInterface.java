/*
 * Declares a parameterless Retrofit GET call to GetUserDetails that returns a LoginResponse.
 */
package com.belmevio.retrofit.models.interfaces;

import com.belmevio.retrofit.models.pojo.login.LoginResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LoginInterface {
    @GET("GetUserDetails")
    Call<LoginResponse> login();
}
