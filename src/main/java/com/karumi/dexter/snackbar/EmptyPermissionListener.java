/*
 * Gives a PermissionListener whose two overridden callbacks are empty, so a subclass can override
 * only the callbacks it needs.
 */
package com.karumi.dexter.snackbar;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

public class EmptyPermissionListener implements PermissionListener {
    public EmptyPermissionListener() {
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
    }
}
