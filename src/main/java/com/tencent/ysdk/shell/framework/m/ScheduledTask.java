package com.tencent.ysdk.shell.framework.m;

import android.os.Handler;
import android.util.Log;

import com.tencent.ysdk.shell.framework.ShellManager;

/**
 * Scheduled task run on the main looper: execute() first after getFirstDelay() minutes, then every
 * getInterval() minutes, getInterval() being read again after each run. At start getInterval() is
 * read before getFirstDelay().
 */
public abstract class ScheduledTask {
    /**
     * The product is long. For example, 30 minutes gives 30 * 60000 = 1800000 ms.
     */
    private static final long MINUTE = 60 * 1000L;

    private final String tag;
    private final Handler handler = new Handler(ShellManager.getInstance().getLooper(0));
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            execute();
            // Read after execute() runs, so a change made during the run sets the next wait.
            handler.postDelayed(this, getInterval() * MINUTE);
        }
    };

    public ScheduledTask(String tag) {
        this.tag = tag;
    }

    /** Interval between runs, in minutes. */
    public abstract int getInterval();

    /** Delay before the first run, in minutes. */
    protected abstract int getFirstDelay();

    /** The task body. */
    public abstract void execute();

    public void start() {
        // Drops any pending run, so calling start() twice leaves a single chain of runs.
        handler.removeCallbacks(runner);
        // Keep this call before getFirstDelay(); the class promises that order.
        int interval = getInterval();
        int delay = getFirstDelay();
        Log.d(tag, "start: first run in " + delay + " min, interval " + interval + " min");
        handler.postDelayed(runner, delay * MINUTE);
    }
}
