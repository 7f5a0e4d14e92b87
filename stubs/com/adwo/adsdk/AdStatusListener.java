/* Stand-in for the AdWo ad SDK (ad service, not rebuilt): a banner view's requesting state. */
package com.adwo.adsdk;

/**
 * Told by an {@link AdwoAdView} when it stops requesting ads (its window is hidden) and when it
 * resumes (its window is shown again).
 */
public interface AdStatusListener {
    void onAdStopRequesting();

    void onAdResumeRequesting();
}
