/*
 * Declares two image calls: getUploadUrl is a GET on upload_url under the base URL, and
 * uploadImage posts a multipart part named image to whatever full URL the caller passes.
 */
package com.welrovik.android.webservice;

import com.welrovik.android.models.retrofit.responses.ImageUrlResponse;
import com.squareup.okhttp.RequestBody;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Url;

public interface ImagesService {

    @Multipart
    @POST
    Call<ImageUrlResponse> uploadImage(@Url String uploadUrl, @Part("image") RequestBody image);

    @GET("upload_url")
    Call<ImageUrlResponse> getUploadUrl();

}
