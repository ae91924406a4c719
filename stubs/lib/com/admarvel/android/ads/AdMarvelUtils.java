// Stand-in for the AdMarvel SDK class com.admarvel.android.ads.AdMarvelUtils: only the types the
// app uses.
package com.admarvel.android.ads;

public class AdMarvelUtils {

    /**
     * Mediated ad networks. The stand-in mediates none.
     */
    public enum SDKAdNetwork {
    }

    /**
     * Why an ad request failed.
     */
    public enum ErrorReason {
        NO_AD_FOUND
    }
}
