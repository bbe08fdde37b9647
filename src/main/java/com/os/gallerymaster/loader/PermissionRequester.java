package com.os.gallerymaster.loader;

import android.view.ViewGroup;

import com.karumi.dexter.g;
import com.karumi.dexter.i;
import com.zstudio.igallery.R;

import java.util.List;

public class PermissionRequester {

    public static void requestPermissions(ViewGroup rootView, final OnGrantedListener callback, String... permissions) {
        // With no denied callback, a refusal produces no callback at all.
        requestPermissions(rootView, callback, null, permissions);
    }

    /**
     * grantedCallback is not null-checked; a null one throws inside the try below and is
     * swallowed.
     */
    public static void requestPermissions(ViewGroup rootView, final OnGrantedListener grantedCallback,
                                          final OnDeniedListener deniedCallback, String... permissions) {

        com.karumi.dexter.a.a.c listener = new com.karumi.dexter.a.a.c() {
            @Override
            public void a(g response) {
                // Exceptions from either callback stop here and never propagate out of the
                // listener.
                try {
                    if (response.a()) {
                        grantedCallback.onGranted();
                    } else if (deniedCallback != null) {
                        deniedCallback.onDenied();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void a(List<com.karumi.dexter.a.c> list, i permissionToken) {
                permissionToken.a();
            }
        };

        com.karumi.dexter.a.a.d dListener = com.karumi.dexter.a.a.d.a_2
                .a(rootView, R.string.gallery_exception_necessary_permissions)
                .a("Settings")
                .a();
        // Both listeners are combined, so the snackbar built above is used for the same request.
        com.karumi.dexter.a.a.a_2 snackbarListener = new com.karumi.dexter.a.a.a_2(listener, dListener);

        com.karumi.dexter.b_2.a(snackbarListener, permissions);
    }

    public interface OnGrantedListener {
        void onGranted();
    }

    public interface OnDeniedListener {
        void onDenied();
    }
}
