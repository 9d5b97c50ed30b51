package text2barcode.shedule;

import java.util.Timer;
import java.util.TimerTask;

import text2barcode.api.PortalApi;
import text2barcode.utils.Log;

/**
 * Sends PortalApi.average() once a day, the first time a few seconds after start().
 */
public class TaskScheduler {

    static final long FIRST_DELAY = 5000L;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long PERIOD = 24L * 60 * 60 * 1000;

    private Timer timer;

    /**
     * Starts the daily timer, unless it is already running.
     */
    public synchronized void start() {
        if (timer != null) return;
        // A daemon thread, so the timer never keeps the JVM alive on its own.
        timer = new Timer("TaskScheduler", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Every failure is caught here, because an exception escaping run would end the
                // Timer and stop later sends.
                try {
                    Log.d("TaskScheduler.average: " + PortalApi.get().average().await());
                } catch (Exception e) {
                    Log.d("TaskScheduler.average.error: " + e);
                }
            }
        }, FIRST_DELAY, PERIOD);
    }

    /**
     * Stops the timer; nothing is sent after this.
     */
    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
