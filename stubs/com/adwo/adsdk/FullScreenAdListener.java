/* Stand-in for the AdWo ad SDK (ad service, not rebuilt): what the full-screen displayer tells its owner. */
package com.adwo.adsdk;

/**
 * Told by the {@link AdDisplayer}: the ad arrived, failed, is loaded and can be shown, was dismissed.
 */
public interface FullScreenAdListener {
    void onReceiveAd();

    void onFailedToReceiveAd(ErrorCode errorCode);

    void onLoadAdComplete();

    void onAdDismiss();
}
