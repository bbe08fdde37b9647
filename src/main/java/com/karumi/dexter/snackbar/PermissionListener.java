package com.karumi.dexter.snackbar;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * Callbacks for a single permission that was refused or needs its rationale shown.
 */
public interface PermissionListener {
    void onPermissionDenied(PermissionDeniedResponse response);

    void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token);
}
