/*
 * Starts a photo upload by asking the image web service, obtained from RetrofitServiceImpl through
 * the application object, for an upload URL. The call is enqueued, so upload returns at once and
 * the result arrives later on the callback.
 */
package com.welrovik.android.utilities;

import android.content.Context;

import com.welrovik.android.MainApplication;
import com.welrovik.android.models.retrofit.responses.ImageUrlResponse;
import com.welrovik.android.webservice.ImagesService;
import com.welrovik.android.webservice.RetrofitServiceImpl;

import java.io.File;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PhotoUploader {

    private Context context;

    public PhotoUploader(Context context) {
        this.context = context;
    }

    public void upload(File photo) {
        // The cast requires the application context to be a MainApplication; any other Application
        // class throws ClassCastException here.
        ImagesService imagesService = RetrofitServiceImpl.getImageService((MainApplication) context.getApplicationContext());
        Call<ImageUrlResponse> uploadUrlCall = imagesService.getUploadUrl();
        uploadUrlCall.enqueue(new Callback<ImageUrlResponse>() {
            @Override
            public void onResponse(Response<ImageUrlResponse> response, Retrofit retrofit) {
                if (response.isSuccess()) {

                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });

    }
}
