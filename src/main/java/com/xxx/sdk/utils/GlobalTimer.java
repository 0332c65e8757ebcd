/*
 * Runs keyed countdowns on the main thread, ticking once per second. A tick calls
 * onLeftTimeChanged while seconds remain and run when they reach zero. The tasks map holds the
 * live task per key. Every tick checks that its task is still the one mapped, so replaced or
 * removed tasks stop.
 */
package com.xxx.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 按key管理的倒计时任务，在主线程上计时和回调。同一个key再次delayRun会替换之前的任务。
 */
public class GlobalTimer {

    private static GlobalTimer instance;

    /**
     * Bound to the main looper, so ticks and every callback run on the main thread, whatever
     * thread called delayRun.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, TDelayTask> tasks = new HashMap<>();

    /**
     * 倒计时回调：开始时和之后每秒调用onLeftTimeChanged，时间到时调用run
     */
    public static abstract class TTimerRunnable implements Runnable {
        /**
         * No-op by default, so subclasses need only implement run.
         */
        public void onLeftTimeChanged(TDelayTask task) {
        }
    }

    public static class TDelayTask {
        /**
         * 剩余秒数
         */
        public int leftSecs;

        private final String key;
        private final TTimerRunnable runnable;

        private TDelayTask(String key, int leftSecs, TTimerRunnable runnable) {
            this.key = key;
            this.leftSecs = leftSecs;
            this.runnable = runnable;
        }
    }

    private GlobalTimer() {
    }

    public static synchronized GlobalTimer getInstance() {
        if (instance == null) {
            instance = new GlobalTimer();
        }
        return instance;
    }

    /**
     * secs秒后在主线程调用runnable.run()
     */
    public synchronized void delayRun(String key, int secs, TTimerRunnable runnable) {
        // Replaces any task under the same key and cancels its pending tick.
        remove(key);
        TDelayTask task = new TDelayTask(key, secs, runnable);
        tasks.put(key, task);
        // The first tick is posted with no delay. Example: secs 3 gives onLeftTimeChanged at 0, 1
        // and 2 seconds with 3, 2 and 1, then run at 3 seconds. secs 0 goes straight to run
        // without onLeftTimeChanged.
        schedule(task, 0);
    }

    public synchronized void remove(String key) {
        TDelayTask task = tasks.remove(key);
        if (task != null) {
            // Ticks are posted with the task as token, so this cancels only that task's pending
            // tick.
            handler.removeCallbacksAndMessages(task);
        }
    }

    public void destroy() {
        // The class lock is the one held by the static synchronized getInstance, so clearing
        // instance cannot race with a new instance being made.
        synchronized (GlobalTimer.class) {
            synchronized (this) {
                tasks.clear();
                handler.removeCallbacksAndMessages(null);
            }
            instance = null;
        }
    }

    private void schedule(final TDelayTask task, long delayMillis) {
        // The task is the message token that remove uses to cancel this post.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                tick(task);
            }
        }, task, SystemClock.uptimeMillis() + delayMillis);
    }

    private void tick(TDelayTask task) {
        synchronized (this) {
            // A tick whose task was replaced or removed ends here, even if it was already queued.
            if (tasks.get(task.key) != task) {
                return;
            }
            if (task.leftSecs <= 0) {
                // The finished task is removed under the lock before run, so run can start a new
                // task under the same key.
                tasks.remove(task.key);
            }
        }
        if (task.leftSecs <= 0) {
            task.runnable.run();
            return;
        }
        task.runnable.onLeftTimeChanged(task);
        task.leftSecs--;
        schedule(task, 1000);
    }
}
