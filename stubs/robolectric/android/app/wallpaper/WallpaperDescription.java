/*
 * Stand-in for Android 16's WallpaperDescription, which the SDK 35 that the tests run on lacks:
 * Robolectric's wallpaper shadow names it in two of its methods, and WallpaperManager can't load
 * without it. Nothing here uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
