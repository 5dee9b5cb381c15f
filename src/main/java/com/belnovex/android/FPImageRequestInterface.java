package com.belnovex.android;

import android.graphics.Bitmap;

/** Answer of an image download, on the main thread. */
public interface FPImageRequestInterface {

    void onResponse(Bitmap bitmap);

    /**
     * From getAttachedImageURL this gets both download errors and undecodable data; onResponse
     * never gets null.
     */
    void onFailure(Exception e);
}
