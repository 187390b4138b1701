/*
 * Stand-in for the GDT ad SDK's reward video ad (com.qq.e.ads.rewardvideo.RewardVideoAD). Answers on the main
 * looper: loadAD gives loaded then cached when GDTAdSdk has an app id and the position id is set, else onError
 * naming what is missing; showAD gives show and expose. A load stays valid for 30 minutes. Rewards, clicks,
 * completion and close come only from a test's own call on the listener.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final String posId;
    private final RewardVideoADListener listener;
    private final boolean volumeOn;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this(context, posId, listener, false);
    }

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
        this.volumeOn = volumeOn;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = GDTAdSdk.checkLoad(posId);
                if (error != null) {
                    listener.onError(error);
                } else {
                    loaded = true;
                    shown = false;
                    expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                    listener.onADLoad();
                    listener.onVideoCached();
                }
            }
        });
    }

    public void showAD() {
        if (!loaded) {
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded && SystemClock.elapsedRealtime() < expireTimestamp;
    }

    /** elapsedRealtime at load plus 30 minutes; 0 before a load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
