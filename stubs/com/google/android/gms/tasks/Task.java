// Stand-in for Google Play services tasks: Task, an operation that completes once with a result
// or an exception. Listeners run at once when added to a complete task, otherwise on the thread
// that completes it. A listener added with an Activity is dropped when that activity stops first.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Object lock = new Object();
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    void complete(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> toRun;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            this.complete = true;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> l : toRun) {
            l.onComplete(this);
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /** The result; throws the failure when it is of the given type, else wraps it. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                if (exceptionType.isInstance(exception)) {
                    throw exceptionType.cast(exception);
                }
                // This stub wraps the failure in a plain RuntimeException, where Play services
                // throws its RuntimeExecutionException.
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        final Application app = activity.getApplication();
        final Application.ActivityLifecycleCallbacks[] watcher = new Application.ActivityLifecycleCallbacks[1];
        final OnCompleteListener<TResult> scoped = new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                app.unregisterActivityLifecycleCallbacks(watcher[0]);
                listener.onComplete(task);
            }
        };
        watcher[0] = new StopWatcher() {
            @Override
            public void onActivityStopped(Activity stopped) {
                if (stopped == activity) {
                    synchronized (lock) {
                        listeners.remove(scoped);
                    }
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }
        };
        synchronized (lock) {
            if (!complete) {
                app.registerActivityLifecycleCallbacks(watcher[0]);
            }
        }
        return addListener(scoped);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful()) {
                    listener.onSuccess(task.result);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (!task.isSuccessful()) {
                    listener.onFailure(task.exception);
                }
            }
        });
    }

    /**
     * This stub runs listeners on the thread that completes the task, or at once on the caller's
     * thread. Play services instead runs listeners added without an Executor on the main thread.
     */
    private Task<TResult> addListener(OnCompleteListener<TResult> listener) {
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    /** Lifecycle callbacks that only care about an activity stopping. */
    private abstract static class StopWatcher implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }
}
