/*
 * Runs a splash-style full-screen ad through the SDK's AdDisplayer and reports the outcome to the
 * base adapter's core listener. handle resolves the activity and config center, starts the splash
 * timer and requests an ad with fixed form and type bytes. onReceiveAd then preloads the ad, and
 * onLoadAdComplete shows it in the config center's view. isSucces and the clearing of the listener
 * keep a request result from being reported twice. requestTimeOut and finish dismiss and drop the
 * displayer, so late load callbacks find it null.
 */
package com.galnera.code.adp.sdk;

import android.app.Activity;

import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.galnera.code.adp.CodeAdapter;
import com.galnera.code.controller.adsmogoconfigsource.CodeConfigCenter;
import com.galnera.code.itl.CodeConfigInterface;
import com.galnera.code.model.obj.Ration;
import com.galnera.code.util.CodeUtil;
import com.galnera.code.util.L;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdwoSplashAdapter extends CodeAdapter implements
        FullScreenAdListener {

    private AdDisplayer displayer;
    private CodeConfigInterface adsMogoConfigInterface;
    private CodeConfigCenter configCenter;
    private Activity activity;
    /**
     * Reset in handle and set once a result has been sent, so a later load or failure callback
     * does not report again.
     */
    boolean isSucces = false;

    public AdwoSplashAdapter(CodeConfigInterface adsMogoConfigInterface,
            Ration ration) {
        super(adsMogoConfigInterface, ration);
    }

    /**
     * Deletes a file, or a directory after recursively deleting its contents; a path that does not
     * exist is left alone.
     */
    public void DeleteFile(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File files[] = f.listFiles();
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        DeleteFile(file);
                    }
                    f.delete();
                } else {
                    f.delete();
                }
            }
        }
    }

    @Override
    public Ration click() {
        // Splash clicks are not attributed to any ration.
        return null;
    }

    @Override
    public void finish() {
        L.d("AdsMOGO SDK", "adwoSplash finish");
        if (displayer != null) {
            // Dropping the displayer makes later onReceiveAd and onLoadAdComplete calls skip
            // loading and showing.
            displayer.dismissDisplayer();
            displayer = null;
        }

        if (adsMogoCoreListener != null) {
            adsMogoCoreListener = null;
        }
    }

    @Override
    public void handle() {
        L.d("AdsMOGO SDK", "adwo splash handle");
        try {
            isSucces = false;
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
            startSplashTimer();
            displayer = AdDisplayer.getInstance(activity);
            displayer.initParems(getRation().key, getRation().testmodel, this);
            // Fixed request options: form byte 1 and type byte 2, which are the bytes
            // AdwoAdapter's mapping sends for ENTRY and NO_APP_FUN.
            byte DesireAdForm = 1;
            displayer.setDesireAdForm(DesireAdForm);

            byte DesireAdType = 0;
            DesireAdType = 2;
            displayer.setDesireAdType(DesireAdType);
            displayer.requestFullScreenAd();
        } catch (Exception e) {
            // A setup exception stops the timer and reports failure once, then clears the
            // listener.
            L.e("AdsMOGO SDK", "adwo splash err" + e);
            shoutdownTimer();
            if (adsMogoCoreListener != null) {
                adsMogoCoreListener.requestAdFail(null);
            }
            adsMogoCoreListener = null;
        }
    }

    @Override
    public void onAdDismiss() {
        L.d("AdsMOGO SDK", "adwo splash onSplashDismiss");
        // On dismissal the listener is told that playback ended, then dropped.
        if (adsMogoCoreListener != null) {
            adsMogoCoreListener.playEnd();
            adsMogoCoreListener = null;
        }
    }

    @Override
    public void onFailedToReceiveAd(ErrorCode code) {
        L.e("AdsMOGO SDK", "adwo splash onFailedToReceiveAd: " + code);
        if (!isSucces) {
            sendResult(false);
            isSucces = true;
        }

        // For error code 35, when CodeUtil.isAdwoSplashSD is set, a background thread recursively
        // deletes a directory on external storage, so the callback does not wait on file I/O.
        if (code.getErrorCode() == 35
                && CodeUtil.isAdwoSplashSD) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    L.d("AdsMOGO SDK", "delete  adwo splash  ad");
                    DeleteFile(new File("/sdcard/adwo/entryad"));
                }
            }).start();
        }
    }

    @Override
    public void onLoadAdComplete() {
        L.d_developer("AdsMOGO SDK", "adwo splash onLoadAdComplete");
        shoutdownTimer();
        // The ad can only show in a view supplied by the config center. Without one, or once a
        // timeout or finish has dropped the displayer, it is reported as a failure.
        if (displayer != null && configCenter.getView() != null) {
            displayer.displayFullScreenAd(configCenter.getView());
            if (!isSucces) {
                sendResult(true);
                isSucces = true;
            }
        } else {
            if (!isSucces) {
                sendResult(false);
            }
        }
    }

    @Override
    public void onReceiveAd() {
        L.i("AdsMOGO SDK", "adwo splash onReceiveAd");
        // An ad that arrives after a timeout or finish dropped the displayer is not loaded.
        if (displayer != null) {
            displayer.preLoadFullScreenAd();
        }
    }

    @Override
    public void requestTimeOut() {
        // After the base timeout handling, the displayer is dismissed and the listener is told of
        // an error end. An exception from the listener is caught so that the listener is still
        // cleared.
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "AdWo splash Time out");
        if (displayer != null) {
            displayer.dismissDisplayer();
            displayer = null;
        }
        try {
            if (adsMogoCoreListener != null) {
                adsMogoCoreListener.ErrorPlayEnd();
            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "AdWo splash " + e.getMessage());
        }
        adsMogoCoreListener = null;
    }

    /**
     * Success keeps the listener so that onAdDismiss can later send playEnd; failure drops it.
     */
    public void sendResult(boolean result) {
        shoutdownTimer();
        if (adsMogoCoreListener != null) {
            if (result) {
                adsMogoCoreListener.requestAdSuccess(null, 33);
            } else {
                adsMogoCoreListener.requestAdFail(null);
                adsMogoCoreListener = null;
            }
        }
    }

}
