/*
 * Stand-in for the GDT ad SDK's interstitial ad (com.qq.e.ads.interstitial2.UnifiedInterstitialAD). Answers on the
 * main looper: loadAD gives received, cached and rendered when GDTAdSdk has an app id and the position id is set,
 * else onNoAD naming what is missing; show gives opened and exposure; close of a shown ad gives closed.
 * Clicks come only from a test's own call on the listener.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoOption videoOption;
    private int minVideoDuration;
    private int maxVideoDuration;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMinVideoDuration(int seconds) {
        minVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        maxVideoDuration = seconds;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdError error = GDTAdSdk.checkLoad(posId);
                if (error != null) {
                    listener.onNoAD(error);
                } else {
                    loaded = true;
                    listener.onADReceive();
                    listener.onVideoCached();
                    listener.onRenderSuccess();
                }
            }
        });
    }

    /** Only a loaded ad shows. */
    public void show() {
        if (!loaded || destroyed) {
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
            }
        });
    }

    /** Only a shown ad reports closed, once. */
    public void close() {
        if (!shown) {
            return;
        }
        shown = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
