/*
 * Retrofit turns each method into a POST to the relative path in its annotation and returns the
 * reply unparsed as a ResponseBody, so each screen reads "status" and "message" itself. Callers
 * build the instance from a base URL ending in "/appapi/api/".
 */
package com.ixvavia.lotusapp.Utils;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app's API, under <base URL>/appapi/api/. Every call posts a JSON body and answers
 * {"status":"success", ...} or another status with a "message".
 */
public interface ApiPlaceHolder {
    /**
     * Paths have no leading slash, so Retrofit joins them after the base URL's "/api/" instead of
     * replacing its path.
     */
    @POST("getAppKey")
    Call<ResponseBody> getAppKey(@Body JsonObject body);

    @POST("Login")
    Call<ResponseBody> Login(@Body JsonObject body);

    @POST("checkUserAccount")
    Call<ResponseBody> checkUserAccount(@Body JsonObject body);

    @POST("Register")
    Call<ResponseBody> Register(@Body JsonObject body);

    @POST("Register1")
    Call<ResponseBody> Register1(@Body JsonObject body);

    @POST("Register2")
    Call<ResponseBody> Register2(@Body JsonObject body);

    @POST("Register3")
    Call<ResponseBody> Register3(@Body JsonObject body);

    @POST("VerifyOTP")
    Call<ResponseBody> VerifyOTP(@Body JsonObject body);

    @POST("getGameList")
    Call<ResponseBody> getGameList(@Body JsonObject body);

    @POST("placeBid")
    Call<ResponseBody> placeBid(@Body JsonObject body);

    @POST("getStarlineList")
    Call<ResponseBody> getStarlineList(@Body JsonObject body);

    @POST("getGaliDesawarList")
    Call<ResponseBody> getGaliDesawarList(@Body JsonObject body);

    /**
     * StarlineHistory sends gametype "starline" to both this endpoint and winHistory with the same
     * body.
     */
    @POST("bidHistory")
    Call<ResponseBody> bidHistory(@Body JsonObject body);

    @POST("winHistory")
    Call<ResponseBody> winHistory(@Body JsonObject body);

    /**
     * Add_Cash calls this only after the UPI app reports success, sending amount, txn_ref and
     * upi_app.
     */
    @POST("addMoney")
    Call<ResponseBody> addMoney(@Body JsonObject body);

    @POST("walletHistory")
    Call<ResponseBody> walletHistory(@Body JsonObject body);

    @POST("walletwithdraw")
    Call<ResponseBody> walletwithdraw(@Body JsonObject body);

    @POST("userpaymentupdate")
    Call<ResponseBody> userpaymentupdate(@Body JsonObject body);

    @POST("getBankDetailsUpdate")
    Call<ResponseBody> getBankDetailsUpdate(@Body JsonObject body);

    @POST("getWalletList")
    Call<ResponseBody> getWalletList(@Body JsonObject body);

    @POST("paymentdetails")
    Call<ResponseBody> paymentdetails(@Body JsonObject body);
}
