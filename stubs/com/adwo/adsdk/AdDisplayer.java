/* Stand-in for the AdWo ad SDK (ad service, not rebuilt): a full-screen displayer that receives and loads a plain ad on request and shows it in the view it is given. */
package com.adwo.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One displayer per activity. requestFullScreenAd() reports the ad received from the main thread's
 * queue, as an answer from the ad service would come; preLoadFullScreenAd() makes its view and
 * reports it loaded; displayFullScreenAd() adds it to the given view group; dismissDisplayer() (or
 * a tap on the ad) drops a pending request, and removes a shown ad and reports it dismissed.
 */
public class AdDisplayer {
    private static AdDisplayer instance;
    private final Activity activity;
    private FullScreenAdListener listener;
    private boolean testMode;
    /** Form asked for: 0 intercept, 1 entry, 2 transposition. */
    private byte desireAdForm;
    /** Type asked for: 0 all, 1 app and fun, 2 no app and fun. */
    private byte desireAdType;
    private TextView adView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            listener.onReceiveAd();
        }
    };

    private AdDisplayer(Activity activity) {
        this.activity = activity;
    }

    public static AdDisplayer getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new AdDisplayer(activity);
        }
        return instance;
    }

    public void initParems(String key, boolean testMode, FullScreenAdListener listener) {
        this.testMode = testMode;
        this.listener = listener;
    }

    public void setDesireAdForm(byte desireAdForm) {
        this.desireAdForm = desireAdForm;
    }

    public void setDesireAdType(byte desireAdType) {
        this.desireAdType = desireAdType;
    }

    public void requestFullScreenAd() {
        handler.post(receiveTask);
    }

    public void preLoadFullScreenAd() {
        adView = new TextView(activity);
        adView.setText(testMode ? "AdWo test ad" : "AdWo ad");
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDisplayer();
            }
        });
        listener.onLoadAdComplete();
    }

    public void displayFullScreenAd(View view) {
        ((ViewGroup) view).addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only an ad that is shown is reported dismissed; a request still pending is dropped.
     */
    public void dismissDisplayer() {
        handler.removeCallbacks(receiveTask);
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView = null;
            listener.onAdDismiss();
        }
    }
}
