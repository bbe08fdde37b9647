/*
 * Requests a set of Android runtime permissions through Dexter and reports the outcome to
 * caller-supplied callbacks. Two listeners are combined: one routes the overall result to the
 * granted or denied callback, and one shows a snackbar whenever any permission is denied. The
 * rationale step is skipped, so the system dialog is requested straight away. Callers pass the
 * view that will host the snackbar.
 */
package com.os.gallerymaster.loader;

import android.view.ViewGroup;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.zstudio.igallery.R;

import java.util.List;

public class PermissionRequester {

    public static void requestPermissions(ViewGroup rootView, final OnGrantedListener callback, String... permissions) {
        // With no denied callback, a partial or full denial only triggers the snackbar.
        requestPermissions(rootView, callback, null, permissions);
    }

    public static void requestPermissions(ViewGroup rootView, final OnGrantedListener grantedCallback,
                                          final OnDeniedListener deniedCallback, String... permissions) {

        MultiplePermissionsListener listener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport response) {
                // Any exception thrown inside either callback is caught and dropped here, so it
                // never propagates into Dexter.
                try {
                    if (response.areAllPermissionsGranted()) {
                        grantedCallback.onGranted();
                    } else if (deniedCallback != null) {
                        deniedCallback.onDenied();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continuing the token skips any custom rationale and goes on to the system
                // permission prompt.
                permissionToken.continuePermissionRequest();
            }
        };

        // The snackbar attaches to rootView, shows when at least one permission is denied, and
        // offers a button that opens the app's settings screen.
        SnackbarOnAnyDeniedMultiplePermissionsListener snackbarListener = SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                .with(rootView, R.string.gallery_exception_necessary_permissions)
                .withOpenSettingsButton("Settings")
                .build();
        // The composite forwards each Dexter event to both listeners, so the callbacks and the
        // snackbar react to the same report.
        CompositeMultiplePermissionsListener compositeListener = new CompositeMultiplePermissionsListener(listener, snackbarListener);

        Dexter.checkPermissions(compositeListener, permissions);
    }

    public interface OnGrantedListener {
        void onGranted();
    }

    public interface OnDeniedListener {
        void onDenied();
    }
}
