/*
 * Stand-in for the image cropper library's CropImageActivity, which no registry serves. It shows no
 * crop frame: it crops the centre square of the image named by the intent's data, writes it as PNG
 * to the MediaStore.EXTRA_OUTPUT uri and answers RESULT_OK, or RESULT_CANCELED when the image can't
 * be read or the result can't be written.
 */
package com.jhuster.imagecropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(crop() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop() {
        Uri source = getIntent().getData();
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap image = source == null ? null : BitmapFactory.decodeFile(source.getPath());
        if (image == null || output == null) return false;
        int side = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        try (OutputStream stream = new FileOutputStream(output.getPath())) {
            return square.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            return false;
        }
    }
}
