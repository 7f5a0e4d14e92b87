/* Stand-in for the ad-mediation library that the adapters plug into: the base of every ad network adapter (its ration, the host's listeners, the request time-out). */
package com.galnera.code.adp;

import android.os.Handler;
import android.os.Looper;

import com.galnera.code.controller.CodeCore;
import com.galnera.code.itl.CodeConfigInterface;
import com.galnera.code.itl.CodeInterstitialCore;
import com.galnera.code.model.obj.Ration;
import com.galnera.code.util.L;

import java.lang.ref.WeakReference;

/**
 * Base of an ad network adapter. The host sets the listeners, then calls handle() to request an
 * ad. A timer on the main thread calls requestTimeOut() when the request takes too long; the
 * adapter stops it with shoutdownTimer() once it has a result.
 */
public abstract class CodeAdapter {
    /** Time allowed for a banner request, in milliseconds. */
    protected static final long TIMEOUT = 30000;
    /** Time allowed for a full-screen request, in milliseconds. */
    protected static final long FULL_TIMEOUT = 60000;
    /** Time allowed for a splash request, in milliseconds. */
    protected static final long SPLASH_TIMEOUT = 5000;

    protected WeakReference<CodeConfigInterface> adsMogoConfigInterfaceReference;
    protected WeakReference<CodeCore> adsMogoCoreReference;
    protected WeakReference<CodeInterstitialCore> adsMogoInterstitialCoreReference;
    protected CodeCore.CodeCoreListener adsMogoCoreListener;
    protected CodeInterstitialCore.ReadyCoreListener adsMogoReadyCoreListener;
    protected CodeInterstitialCore.InterstitialCloseedListener adsMogoInterstitialCloseedListener;

    private final Ration ration;
    private boolean readyed;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            requestTimeOut();
        }
    };

    public CodeAdapter(CodeConfigInterface adsMogoConfigInterface, Ration ration) {
        this.adsMogoConfigInterfaceReference = new WeakReference<CodeConfigInterface>(
                adsMogoConfigInterface);
        this.ration = ration;
        this.adsMogoCoreReference = new WeakReference<CodeCore>(null);
        this.adsMogoInterstitialCoreReference = new WeakReference<CodeInterstitialCore>(null);
    }

    /** Requests an ad. */
    public abstract void handle();

    /** The ration to report for a click on the ad. */
    public abstract Ration click();

    /** Releases the request; no result is reported after it. */
    public abstract void finish();

    /**
     * Called when the request's timer runs out: the timer is stopped.
     */
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "request timed out: " + ration.name);
        shoutdownTimer();
    }

    /**
     * Shows a ready full-screen ad. A full-screen ad shows once, so it is no longer ready.
     */
    public void showInterstitialAd() {
        setReadyed(false);
    }

    public Ration getRation() {
        return ration;
    }

    public boolean isReadyed() {
        return readyed;
    }

    public void setReadyed(boolean readyed) {
        this.readyed = readyed;
    }

    public void setCodeCore(CodeCore core) {
        adsMogoCoreReference = new WeakReference<CodeCore>(core);
    }

    public void setCodeCoreListener(CodeCore.CodeCoreListener listener) {
        adsMogoCoreListener = listener;
    }

    public void setInterstitialCore(CodeInterstitialCore interstitialCore) {
        adsMogoInterstitialCoreReference = new WeakReference<CodeInterstitialCore>(interstitialCore);
    }

    public void setReadyCoreListener(CodeInterstitialCore.ReadyCoreListener listener) {
        adsMogoReadyCoreListener = listener;
    }

    public void setInterstitialCloseedListener(
            CodeInterstitialCore.InterstitialCloseedListener listener) {
        adsMogoInterstitialCloseedListener = listener;
    }

    protected void startTimer() {
        startTimer(TIMEOUT);
    }

    protected void startFullTimer() {
        startTimer(FULL_TIMEOUT);
    }

    protected void startSplashTimer() {
        startTimer(SPLASH_TIMEOUT);
    }

    private void startTimer(long timeout) {
        shoutdownTimer();
        timerHandler.postDelayed(timeOutTask, timeout);
    }

    /** Stops the request's timer, if it runs. */
    protected void shoutdownTimer() {
        timerHandler.removeCallbacks(timeOutTask);
    }
}
