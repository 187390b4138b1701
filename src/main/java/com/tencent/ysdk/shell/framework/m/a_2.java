package com.tencent.ysdk.shell.framework.m;

import android.os.Handler;
import android.util.Log;

import com.tencent.ysdk.shell.framework.d;

/**
 * Scheduled task run on the main looper: h() first after b() minutes, then every a() minutes,
 * a() being read again after each run. At start a() is read before b().
 */
public abstract class a_2 {
    private static final long MINUTE = 60 * 1000L;

    private final String tag;
    private final Handler handler = new Handler(d.n().a(0));
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            h();
            handler.postDelayed(this, a() * MINUTE);
        }
    };

    public a_2(String tag) {
        this.tag = tag;
    }

    /** Interval between runs, in minutes. */
    public abstract int a();

    /** Delay before the first run, in minutes. */
    protected abstract int b();

    /** The task body. */
    public abstract void h();

    public void start() {
        handler.removeCallbacks(runner);
        int interval = a();
        int delay = b();
        Log.d(tag, "start: first run in " + delay + " min, interval " + interval + " min");
        handler.postDelayed(runner, delay * MINUTE);
    }
}
