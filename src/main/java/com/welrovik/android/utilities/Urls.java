/*
 * Builds image URLs by appending query parameters. The profile picture URL comes from a formatted
 * string resource plus a fixed size query. The addDimensions overloads add w and h parameters for
 * any positive width or height, resolving dimension resources to pixels first or working over a
 * whole collection. They all end in addParam, which picks the separator and URL-encodes key and
 * value as UTF-8.
 */
package com.welrovik.android.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;

import com.welrovik.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Urls {

    @NonNull
    public static String getProfilePictureUrl(@NonNull Context context, long userId) {
        // The string resource is a format string that receives userId as its argument.
        String pictureUrl = context.getString(R.string.config_profile_image_url, userId);
        pictureUrl += "?width=100&height=100";
        return pictureUrl;
    }

    @NonNull
    public static String addDimensions(@NonNull Context context, @NonNull String imageUrl, @DimenRes int widthResId, @DimenRes int heightResId) {
        Resources resources = context.getResources();
        // A resource id of 0 is passed on as 0, which the string overload treats as no limit and
        // leaves out.
        return addDimensions(imageUrl,
                (widthResId != 0) ? resources.getDimensionPixelSize(widthResId) : widthResId,
                (heightResId != 0) ? resources.getDimensionPixelSize(heightResId) : heightResId);
    }

    @NonNull
    public static List<String> addDimensions(@NonNull Collection<? extends String> imageUrls, int maxWidthInPx, int maxHeightInPx) {
        // Output follows the collection's iteration order, with one entry per input, duplicates
        // included.
        List<String> list = new ArrayList<>();
        for (String imageUrl : imageUrls) {
            list.add(Urls.addDimensions(imageUrl, maxWidthInPx, maxHeightInPx));
        }
        return list;
    }

    @NonNull
    public static String addDimensions(@NonNull String imageUrl, int maxWidthInPx, int maxHeightInPx) {
        String imageUrlWithDimensions = imageUrl;
        if (maxWidthInPx > 0) {
            imageUrlWithDimensions = Urls.addParam(imageUrlWithDimensions, "w", String.valueOf(maxWidthInPx));
        }
        if (maxHeightInPx > 0) {
            imageUrlWithDimensions = Urls.addParam(imageUrlWithDimensions, "h", String.valueOf(maxHeightInPx));
        }
        return imageUrlWithDimensions;
    }

    private static final String ENCODING = "utf-8";

    @NonNull
    public static String addParam(@NonNull String url, @NonNull String key, @NonNull String value) {
        StringBuilder urlBuilder = new StringBuilder(url);
        // Separator rule: with no '?' yet, a '?' is added; a query not ending in '&' gets '&'; a
        // trailing '&' is reused. Only key and value are encoded, and url is appended as given.
        if (!url.contains("?")) {
            urlBuilder.append("?");
        } else if (!url.endsWith("&")) {
            urlBuilder.append("&");
        }
        try {
            urlBuilder.append(URLEncoder.encode(key, ENCODING)).append('=').append(URLEncoder.encode(value, ENCODING));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not expected to run, and
            // wrapping it unchecked keeps addParam free of a throws clause.
            throw new IllegalStateException(e);
        }
        return urlBuilder.toString();
    }

}
