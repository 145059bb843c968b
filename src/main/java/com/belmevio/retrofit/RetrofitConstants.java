package com.belmevio.retrofit;

public class RetrofitConstants {
    /* Constants for Networking module */
    public static final String BASE_URL = "http://backend.example/api/";

}
