/*
 * Declares one Retrofit call, a GET on offers relative to the base URL.
 */
package com.welrovik.android.webservice;

import com.welrovik.android.models.retrofit.responses.OfferResponse;

import retrofit.Call;
import retrofit.http.GET;

public interface OfferService {

    @GET("offers")
    Call<OfferResponse> offers();

}
