package com.os.gallerymaster;

/**
 * State shared by the screens for the life of the process.
 */
public class AppState {
    public static boolean isImageMode;
    /**
     * Set by the folder grid: true on the Photos tab, false on the Videos tab.
     */
    public static boolean isImageTab;
    public static boolean isCopyOperation;
    /**
     * The first tab switch asks for an interstitial ad, once.
     */
    public static boolean showInterstitial = true;
    public static boolean isSlideshowActive;
}
