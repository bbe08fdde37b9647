/*
 * Shows a long Snackbar in a given container when a permission is denied, but only when the denial
 * is not permanent. Callers get an instance only through the nested Builder, starting from a
 * message string or from a string resource resolved with the container's context. The optional
 * setAction adds a button that opens this app's system settings page. The built listener's
 * container, message, action and callback are final, so they stay fixed for its life.
 */
package com.karumi.dexter.snackbar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;

import com.karumi.dexter.listener.PermissionDeniedResponse;

public class SnackbarOnDeniedPermissionListener extends EmptyPermissionListener {
    private final ViewGroup container;
    private final String message;
    private final String actionText;
    private final View.OnClickListener actionListener;
    private final Snackbar.Callback callback;

    private SnackbarOnDeniedPermissionListener(ViewGroup container, String message, String actionText, View.OnClickListener actionListener, Snackbar.Callback callback) {
        this.container = container;
        this.message = message;
        this.actionText = actionText;
        this.actionListener = actionListener;
        this.callback = callback;
    }

    /**
     * The action is attached only when both its text and its listener are set, so a Builder
     * without setAction gives a Snackbar with the message alone.
     */
    private void show() {
        Snackbar snackbar = Snackbar.make(this.container, this.message, Snackbar.LENGTH_LONG);
        if(this.actionText != null && this.actionListener != null) {
            snackbar.setAction(this.actionText, this.actionListener);
        }

        if(this.callback != null) {
            snackbar.setCallback(this.callback);
        }

        snackbar.show();
    }

    /**
     * A permanent denial shows nothing, so the Snackbar appears only while the permission can
     * still be requested again.
     */
    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        super.onPermissionDenied(response);
        if(!response.isPermanentlyDenied()) {
            this.show();
        }

    }

    public static class Builder {
        private final String message;
        private final ViewGroup container;
        private String actionText;
        private View.OnClickListener actionListener;
        private Snackbar.Callback callback;

        private Builder(ViewGroup container, String message) {
            this.container = container;
            this.message = message;
        }

        /**
         * The message is resolved at once through the container's context, and an unknown id makes
         * getString throw.
         */
        public static Builder ofResource(ViewGroup container, int messageResId) {
            return of(container, container.getContext().getString(messageResId));
        }

        public static Builder of(ViewGroup container, String message) {
            return new Builder(container, message);
        }

        public Builder setAction(String actionText) {
            this.actionText = actionText;
            // Opens this app's system settings page
            this.actionListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context is read at click time from the container the Builder was created
                    // with, and the package URI names this app so its details page opens.
                    Context context = Builder.this.container.getContext();
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()));
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
            return this;
        }

        /**
         * Builder values are copied into final fields, so setter calls made after build do not
         * change a listener already built.
         */
        public SnackbarOnDeniedPermissionListener build() {
            return new SnackbarOnDeniedPermissionListener(this.container, this.message, this.actionText, this.actionListener, this.callback);
        }
    }
}
