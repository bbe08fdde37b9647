package com.os.gallerymaster.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    /**
     * Loads the image at the uri into the view, scaled to width by height and cropped to fill it.
     */
    public static void loadImage(Context context, String uri, ImageView view, int width, int height) {
        Glide.with(context).load(uri).override(width, height).centerCrop().into(view);
    }
}
