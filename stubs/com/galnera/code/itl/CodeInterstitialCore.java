/* Stand-in for the ad-mediation library that the adapters plug into: the interstitial (full-screen) core and its listeners. */
package com.galnera.code.itl;

import android.view.View;

/**
 * The host of full-screen ads: gives the view they are shown in.
 */
public interface CodeInterstitialCore {
    /** The view group a full-screen ad is shown in, or null when there is none. */
    View onInterstitialGetView();

    /**
     * Told when a full-screen ad is loaded and can be shown.
     */
    interface ReadyCoreListener {
        /** @param name the ready network's name */
        void onReadyed(String name);
    }

    /**
     * Told when a shown full-screen ad was closed.
     */
    interface InterstitialCloseedListener {
        void onInterstitialCloseed();
    }
}
