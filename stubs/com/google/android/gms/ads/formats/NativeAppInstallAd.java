// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAppInstallAd): the members
// the app reads from an app-install ad. Not the real library.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();
}
