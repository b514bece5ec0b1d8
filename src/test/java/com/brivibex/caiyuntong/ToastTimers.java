package com.brivibex.caiyuntong;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Waits after each test until MsgToast's timers (java.util.Timer threads that re-show a toast for
 * 1–2 s) are done, so that none shows its toast while the next test is being set up.
 */
public class ToastTimers extends RunListener {

    @Override
    public void testFinished(Description description) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && busy()) {
            Thread.sleep(20);
        }
    }

    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.TIMED_WAITING)) {
                return true;
            }
        }
        return false;
    }
}
