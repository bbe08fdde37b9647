package com.os.gallerymaster.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The surface of the gallery's camera header. It shows no live picture: the header's tap opens
 * the camera.
 */
public class TextureCameraPreview extends TextureView {
    public TextureCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
