package com.belmevio.retrofit.models.pojo.login;

/**
 * The answer of LoginInterface.login(), which nothing calls; it has no fields.
 */
public class LoginResponse {

}
