// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): an ad request with no
// targeting; built only through Builder, as the app's callers do. Not the real library.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
