/* Stand-in for the ad-mediation library that the adapters plug into: the core that rotates banner ads, and the listener adapters report their results to. */
package com.galnera.code.controller;

import android.view.ViewGroup;

/**
 * The mediation core: rotates ad networks in the banner, and can pause that rotation while a
 * network's own view is not requesting.
 */
public interface CodeCore {
    /**
     * Resumes rotating the banner's ad networks.
     *
     * @param immediately true to request the next network's ad now rather than after the interval
     */
    void startRotate(boolean immediately);

    /** Pauses rotation while the AdWo view is not requesting ads. */
    void adwoPuseRotate();

    /**
     * Results of one adapter's request.
     */
    interface CodeCoreListener {
        /** The ad arrived; view is the ad's view (null for full-screen and splash ads). */
        void requestAdSuccess(ViewGroup view, int type);

        void requestAdFail(ViewGroup view);

        /** A splash ad finished playing. */
        void playEnd();

        /** A splash ad ended without playing (it timed out). */
        void ErrorPlayEnd();
    }
}
