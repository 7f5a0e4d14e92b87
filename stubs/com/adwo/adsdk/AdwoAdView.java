/* Stand-in for the AdWo ad SDK (ad service, not rebuilt): a plain banner view that reports its ad as received once it is attached to a window, and stops or resumes requesting as it is hidden or shown. */
package com.adwo.adsdk;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A banner showing one plain text ad. The ad counts as received when the view is attached to a
 * window. Hiding the view (or a parent) or removing it stops requesting; showing it resumes.
 */
public class AdwoAdView extends RelativeLayout {
    /** Which aggregation channel (mediation platform) the ads are served through. */
    private static byte aggChannelId;
    private AdListener listener;
    private AdStatusListener statusListener;

    public static void setAggChannelId(byte channelId) {
        aggChannelId = channelId;
    }

    /**
     * @param key the publisher key of the ad slot
     * @param testMode true to show test ads
     * @param bannerOption the SDK's banner option (callers pass 0); the single plain ad has none
     */
    public AdwoAdView(Context context, String key, boolean testMode, int bannerOption) {
        super(context);
        TextView ad = new TextView(context);
        ad.setText(testMode ? "AdWo test ad" : "AdWo ad");
        addView(ad, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setStatusListener(AdStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (statusListener != null) {
            if (visibility == View.VISIBLE) {
                statusListener.onAdResumeRequesting();
            } else {
                statusListener.onAdStopRequesting();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (statusListener != null) {
            statusListener.onAdStopRequesting();
        }
    }
}
