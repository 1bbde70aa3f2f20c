// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): the banner sizes the app asks
// for, in dp (-1 width = full width). Not the real library.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
