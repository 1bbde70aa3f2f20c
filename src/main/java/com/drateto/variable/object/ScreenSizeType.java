package com.drateto.variable.object;

/**
 * Size classes are held as string tags, not as Android's integer Configuration constants. Compare
 * them with equals rather than ==.
 */
public class ScreenSizeType {
    /**
     * The SMALL tag follows the same "SCREENLAYOUT_SIZE_" pattern as the other three size tags.
     */
    public static final String SCREENLAYOUT_SIZE_SMALL = "SCREENLAYOUT_SIZE_SMALL";
    /**
     * Android: The phone screen size (320X480 or larger) 800*480
     */
    public static final String SCREENLAYOUT_SIZE_NORMAL = "SCREENLAYOUT_SIZE_NORMAL";
    /**
     * Android: The larger screen, at least 640dp x 480dp. 1024*600
     */
    public static final String SCREENLAYOUT_SIZE_LARGE = "SCREENLAYOUT_SIZE_LARGE";
    /**
     * Android: The extra large screen,at least 960dp x 720dp.
     */
    public static final String SCREENLAYOUT_SIZE_XLARGE = "SCREENLAYOUT_SIZE_XLARGE";
}
