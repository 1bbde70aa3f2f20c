// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd): the common base of
// the native ad kinds and their image. The stand-in loader never delivers one. Not the real library.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
