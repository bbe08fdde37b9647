/*
 * Static helpers for the screens: guessing a MIME type from a file name, testing it for image,
 * video or GIF, checking the storage permission, taking a file name from a path, toasts, sharing,
 * switching the system bars for full screen, and reading bar heights in pixels. No method keeps
 * any state between calls.
 */
package com.os.gallerymaster.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.os.gallerymaster.model.MediaFile;

import java.io.File;
import java.util.Locale;

public class AppUtils {

    /**
     * The type for the file name's extension, or null when the name has none or it is unknown.
     */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: for "/a.b/c" the dot is at 2 and
        // the slash at 4, so null.
        if (dot < 0 || dot < path.lastIndexOf('/')) return null;
        // Lowercased with a fixed locale, so the result does not depend on the device language:
        // "x.JPG" looks up "jpg".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
    }

    public static boolean isGif(String mimeType) {
        return "image/gif".equals(mimeType);
    }

    public static boolean isImage(String mimeType) {
        // Null checks let getMimeType's null result count as neither image nor video.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getFileName(String path) {
        // With no slash, lastIndexOf gives -1 and the whole path comes back; a trailing slash
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static void shareMedia(MediaFile medium, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(medium.getPath())));
        // The type is chosen by medium.isVideo alone.
        intent.setType(medium.isVideo() ? "video/*" : "image/*");
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Full screen: the action bar and the system bars go.
     */
    public static void hideSystemUi(ActionBar actionBar, Window window) {
        if (actionBar != null) actionBar.hide();
        // The window flag and the decor-view flags together hide the status bar; the decor flags
        // also hide the navigation bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void showSystemUi(ActionBar actionBar, Window window) {
        if (actionBar != null) actionBar.show();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_VISIBLE clears both hiding flags set in hideSystemUi.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static int getStatusBarHeight(Resources resources) {
        return getDimension(resources, "status_bar_height");
    }

    public static int getNavigationBarHeight(Resources resources) {
        return getDimension(resources, "navigation_bar_height");
    }

    public static int getActionBarHeight(Context context, Resources resources) {
        TypedValue value = new TypedValue();
        // If the theme has no action bar size, the height is 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
        }
        return 0;
    }

    private static int getDimension(Resources resources, String name) {
        // getIdentifier returns 0 when the platform has no such dimension, and then the height is
        // 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
