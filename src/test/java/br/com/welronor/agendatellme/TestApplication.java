/*
 * The tests' application (robolectric.properties). It runs the app's AsyncTasks on their usual serial
 * executor and counts those not yet finished, so that Start.settle knows when the HTTP calls are done.
 */
package br.com.welronor.agendatellme;

import android.app.Application;
import android.os.AsyncTask;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

public class TestApplication extends Application {

    /** The AsyncTasks started and not yet finished, by this test or one before it. */
    static final AtomicInteger running = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }
}
