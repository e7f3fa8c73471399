// Stand-in for Google Mobile Ads' banner sizes (no ad service here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
