// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeContentAd): the members
// the app reads from a content ad. Not the real library.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
