/*
 * The application that every Robolectric run of the app gets (robolectric.properties): it puts
 * the media store stand-in, MediaStoreProvider, in place of the OS's. The app's screens invalidate
 * their options menu each time they build it, so frames are drawn only when the clock is moved on:
 * idling the main looper then ends.
 */
package stubs;

import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

public class MediaStoreApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
}
