/*
 * Bridges an ad SDK into the CodeAdapter framework and serves either a full-screen ad through
 * AdDisplayer or a banner through AdwoAdView, depending on the config center's ad type. handle
 * resolves the config interface, activity and config center, starts a timer and issues the
 * request. The SDK then reports back through the AdListener, FullScreenAdListener and
 * AdStatusListener methods. Those callbacks go through sendResult, sendReadyed and sendCloseed,
 * which stop the timer, notify the matching base-class listener only while the activity is
 * running, and then clear that listener so a later callback does not notify it again. The form and
 * type preferences are static, so they apply to every instance's next full-screen request.
 */
package com.galnera.code.adp.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdStatusListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.galnera.code.adp.CodeAdapter;
import com.galnera.code.controller.CodeCore;
import com.galnera.code.controller.adsmogoconfigsource.CodeConfigCenter;
import com.galnera.code.itl.CodeConfigInterface;
import com.galnera.code.itl.CodeInterstitialCore;
import com.galnera.code.model.obj.Ration;
import com.galnera.code.util.L;

import java.lang.ref.WeakReference;

public class AdwoAdapter extends CodeAdapter implements AdListener,
        FullScreenAdListener, AdStatusListener {
    /**
     * Static preferences shared by all instances; while null, handle does not set the
     * corresponding option on the displayer.
     */
    private static ADWODesireAdForm adwoDisplayerForm = null;
    private static ADWODesireAdTYPE adwoDisplayerType = null;
    final int SPLASH_AD_REQUEST = 10;
    private AdwoAdView adView;
    private AdDisplayer displayer;
    /**
     * Set by finish so that onAdStopRequesting stops pausing the core's rotation afterwards.
     */
    private boolean isClear = false;
    private CodeConfigInterface adsMogoConfigInterface;
    private CodeConfigCenter configCenter;
    private Activity activity;

    public AdwoAdapter(CodeConfigInterface adsMogoConfigInterface, Ration ration) {
        super(adsMogoConfigInterface, ration);
    }

    /**
     * Stops the timer and, if the activity is still running, notifies the interstitial-closed
     * listener and clears it.
     */
    private void sendCloseed() {
        shoutdownTimer();
        if (activity != null && !activity.isFinishing()) {
            if (adsMogoInterstitialCloseedListener != null) {
                adsMogoInterstitialCloseedListener.onInterstitialCloseed();
            }
            adsMogoInterstitialCloseedListener = null;
        }
    }

    /**
     * Marks the ad as ready and passes the ration's name, or a fixed fallback label when the name
     * is empty, to the ready listener.
     */
    private void sendReadyed() {
        shoutdownTimer();
        if (activity != null && !activity.isFinishing()) {
            setReadyed(true);
            if (adsMogoReadyCoreListener != null) {
                String data = getRation().name;
                adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(data) ? "补余"
                        : data);
            }
            adsMogoReadyCoreListener = null;
        }
    }

    /**
     * The view passed on is the banner or null; success is reported together with the constant 33.
     */
    private void sendResult(boolean result, ViewGroup view) {
        shoutdownTimer();
        if (activity != null && !activity.isFinishing()) {
            if (adsMogoCoreListener != null) {
                if (result) {
                    adsMogoCoreListener.requestAdSuccess(view, 33);
                } else {
                    adsMogoCoreListener.requestAdFail(view);
                }
                adsMogoCoreListener = null;
            }
        }
    }

    /**
     * 设置移动悟空广告的形式
     */
    public static void setAdwoDisplayerForm(ADWODesireAdForm displayerForm) {
        adwoDisplayerForm = displayerForm;
    }

    /**
     * 设置移动悟空广告的类型
     */
    public static void setAdwoDisplayerType(ADWODesireAdTYPE displayerType) {
        adwoDisplayerType = displayerType;
    }

    /**
     * A click is attributed to this adapter's ration.
     */
    @Override
    public Ration click() {
        return getRation();
    }

    @Override
    public void finish() {
        // Once the listener and view are cleared, later SDK callbacks that reach sendResult find
        // no listener and report nothing.
        adsMogoCoreListener = null;
        adView = null;
        isClear = true;
        L.d("AdsMOGO SDK", "AdWo finish");
    }

    @Override
    public void handle() {
        // Each early return leaves the request unstarted and reports nothing, because the timer is
        // started only after all four lookups succeed.
        adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
        if (adsMogoConfigInterface == null)
            return;
        WeakReference<Activity> activityReference = adsMogoConfigInterface
                .getActivityReference();
        if (activityReference == null)
            return;
        activity = activityReference.get();
        if (activity == null)
            return;
        configCenter = adsMogoConfigInterface.getCodeConfigCenter();
        if (configCenter == null)
            return;
        try {
            AdwoAdView.setAggChannelId((byte) 3);
            // 128: full screen ad, 2: banner
            if (configCenter.getAdType() == 128) {
                // Falls back to the plain timer if starting the full-screen timer throws.
                try {
                    startFullTimer();
                } catch (Exception e) {
                    startTimer();
                }
                displayer = AdDisplayer.getInstance(activity);
                displayer.initParems(getRation().key, getRation().testmodel, this);

                // Maps the static form to the SDK byte: INTERCEPT gives 0, ENTRY gives 1 and
                // TRANSPOSITION gives 2.
                if (adwoDisplayerForm != null) {
                    byte DesireAdForm = 0;
                    if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_INTERCEPT)
                        DesireAdForm = 0;
                    else if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_ENTRY)
                        DesireAdForm = 1;
                    else if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_TRANSPOSITION)
                        DesireAdForm = 2;
                    displayer.setDesireAdForm(DesireAdForm);
                }

                // Same kind of mapping for the type: ALL gives 0, APP_FUN gives 1 and NO_APP_FUN
                // gives 2.
                if (adwoDisplayerType != null) {
                    byte DesireAdType = 0;
                    if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_ALL)
                        DesireAdType = 0;
                    else if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_APP_FUN)
                        DesireAdType = 1;
                    else if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_NO_APP_FUN)
                        DesireAdType = 2;
                    displayer.setDesireAdType(DesireAdType);
                }
                // The full-screen ad is only requested here. The callbacks below then preload it
                // in onReceiveAd, mark it ready in onLoadAdComplete and display it in
                // showInterstitialAd.
                displayer.requestFullScreenAd();
                L.d("FullScreenActivity", "onCreate");
            } else if (configCenter.getAdType() == 2) {
                startTimer();
                // Banner path: the view is added to the host layout right away, and the outcome
                // arrives through onReceiveAd(AdwoAdView) or onFailedToReceiveAd.
                adView = new AdwoAdView(activity, getRation().key,
                        getRation().testmodel, 0);
                adView.setListener(this);
                adView.setStatusListener(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, the value that switches this rule on.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                adsMogoConfigInterface.addMogoView(adView, layoutParams);
            } else {
                L.e("AdsMOGO SDK", "nonsupport type");
                sendResult(false, null);
            }
        } catch (Exception e) {
            // Any exception during setup is reported as a failed request.
            sendResult(false, adView);
        }

    }

    @Override
    public void onAdDismiss() {
        L.i("AdsMOGO SDK", "adwo onAdDismiss");
        sendCloseed();
    }

    @Override
    public void onAdResumeRequesting() {
        L.d("AdsMOGO SDK", "adwo onAdResumeRequesting");
        CodeCore mogoCore = adsMogoCoreReference.get();
        if (mogoCore != null)
            mogoCore.startRotate(false);
    }

    @Override
    public void onAdStopRequesting() {
        // Once finish has run, the SDK's stop signal no longer pauses the core's rotation.
        if (!isClear) {
            L.d("AdsMOGO SDK", "adwo onAdStopRequesting");
            CodeCore mogoCore = adsMogoCoreReference.get();
            if (mogoCore != null)
                mogoCore.adwoPuseRotate();
        }
    }

    @Override
    public void onFailedToReceiveAd(AdwoAdView adView, ErrorCode errorCode) {
        L.d("AdsMOGO SDK",
                "AdWo failure, code is " + errorCode.getErrorString());
        shoutdownTimer();
        // activity is set only in handle, so these callbacks rely on handle having got past the
        // activity lookup.
        if (activity.isFinishing())
            return;
        sendResult(false, this.adView);
    }

    @Override
    public void onFailedToReceiveAd(ErrorCode errorCode) {
        L.d("AdsMOGO SDK",
                "AdWo failure, code is " + errorCode.getErrorString());
        shoutdownTimer();
        if (activity.isFinishing())
            return;
        sendResult(false, this.adView);
    }

    @Override
    public void onLoadAdComplete() {
        L.i("AdsMOGO SDK", "adwo onLoadAdComplete");
        sendReadyed();
    }

    @Override
    public void onReceiveAd() {
        L.d_developer("AdsMOGO SDK", "AdWo onReceiveAd");
        // On the full-screen path, receiving the ad only starts preloading; readiness is reported
        // later by onLoadAdComplete.
        displayer.preLoadFullScreenAd();
    }

    @Override
    public void onReceiveAd(AdwoAdView adView) {
        L.d_developer("AdsMOGO SDK", "AdWo onReceiveAd Success");
        shoutdownTimer();
        if (activity.isFinishing())
            return;
        sendResult(true, adView);
    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "AdWo Time out");
        // Reports failure with whatever banner view exists, which is null on the full-screen path.
        sendResult(false, this.adView);
    }

    @Override
    public void showInterstitialAd() {
        super.showInterstitialAd();
        L.d("AdsMOGO SDK", "adwo FullScreenAd success");
        // Shows the preloaded ad inside the view supplied by the interstitial core. A finished
        // activity, a missing core or a missing view each report failure instead.
        if (activity == null || activity.isFinishing()) {
            sendResult(false, null);
            return;
        }
        CodeInterstitialCore mogoInterstitialCore = adsMogoInterstitialCoreReference
                .get();
        if (mogoInterstitialCore == null) {
            sendResult(false, null);
            return;
        }
        View view = mogoInterstitialCore.onInterstitialGetView();
        if (view == null) {
            sendResult(false, null);
            return;
        }
        displayer.displayFullScreenAd(view);
        sendResult(true, null);

    }

    /**
     * 移动悟空广告的形式
     */
    public static enum ADWODesireAdForm {
        ADWO_FS_INTERCEPT, // 插屏形式
        ADWO_FS_ENTRY, // ENTRY形式
        ADWO_FS_TRANSPOSITION
        // 幕布
    }

    /**
     * 移动悟空广告的类型
     *
     */
    public static enum ADWODesireAdTYPE {
        /**
         * handle maps these by identity, not by ordinal, so reordering the constants does not
         * change the bytes sent.
         */
        ADWO_FS_TYPE_ALL,
        ADWO_FS_TYPE_APP_FUN,
        ADWO_FS_TYPE_NO_APP_FUN
    }
}
