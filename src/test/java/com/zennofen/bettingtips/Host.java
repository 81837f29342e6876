package com.zennofen.bettingtips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amazonaws.logging.LogFactory;
import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Robolectric leaves to its caller: the app's AsyncTasks run on one worker
 * thread (in order, as AsyncTask.execute does) until they and the main looper are idle, and an
 * activity that the app starts is launched.
 */
public final class Host {

    private static final ThreadPoolExecutor tasks =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    private Host() {
    }

    /**
     * Call before the app starts its first task (Robolectric resets the executor per test): also
     * empties the billing stand-in's store and quiets the AWS SDK's log below errors.
     */
    public static void install() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        BillingClient.resetForTest();
        LogFactory.setLevel(LogFactory.Level.ERROR);
    }

    /** Runs the main looper and the app's tasks until both are idle (20 s at most). */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches an activity as Android does and settles; what it started at launch (the notification permission request) is let go. */
    public static <T extends Activity> T launch(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        settle();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // let go
        }
        return activity;
    }

    /** Launches the next app activity that {@code from} started, or returns null when it started none. */
    public static Activity launchNext(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
