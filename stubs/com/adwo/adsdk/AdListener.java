/* Stand-in for the AdWo ad SDK (ad service, not rebuilt): what a banner view tells its owner about its ad. */
package com.adwo.adsdk;

/**
 * Told by an {@link AdwoAdView} whether its ad arrived.
 */
public interface AdListener {
    void onReceiveAd(AdwoAdView adView);

    void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode);
}
