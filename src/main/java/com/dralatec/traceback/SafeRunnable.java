package com.dralatec.traceback;

/**
 * A Runnable whose failure is logged instead of ending the thread that runs it.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        // Throwable is caught, Errors too, so the running thread or handler survives.
        try {
            safeRun();
        } catch (Throwable e) {
            LogUtils.LogError("SafeRunnable", "error = " + e);
        }
    }

    public abstract void safeRun();
}
