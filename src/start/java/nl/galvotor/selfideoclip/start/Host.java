/*
 * Drives the app under Robolectric from outside. launch builds or replaces the UploadService,
 * registers its binder, and then sets up VideoRecordActivity. step runs the main looper one task
 * at a time and calls serve between tasks, turning the app's start-service, start-activity and
 * finish requests into controller calls. advance and waitFor add time on top of step, and describe
 * renders the screen as text. controller and service are public so tests can pause or inspect
 * them.
 */
package nl.galvotor.selfideoclip.start;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import nl.galvotor.selfideoclip.shared.UploadService;
import nl.galvotor.selfideoclip.shared.VideoRecordActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the part of Android that Robolectric leaves to its caller: it launches the activities that
 * the app starts, creates, starts and binds the UploadService, finishes activities, and runs the
 * main thread while the network and upload threads work.
 */
public class Host {
    public ActivityController<VideoRecordActivity> controller;
    public ServiceController<UploadService> service;
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Counts start commands across service instances, so each onStartCommand gets a new, rising
     * id.
     */
    private int startId;

    public Host() {
        // On a device, unbinding never calls onServiceDisconnected; only a dying service does.
        application.setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Starts the launcher activity, as Android does when the user opens the app. The upload service
     * is created and started beforehand: Robolectric connects a binding inside the activity's own
     * callback, before a host could start the service that the activity has just asked for.
     */
    public void launch() {
        // One service serves every launch until it stops itself; it is then destroyed and a new
        // one is built and registered.
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            if (service != null) {
                service.destroy();
            }
            service = Robolectric.buildService(UploadService.class).create().startCommand(0, ++startId);
            // Registers this instance's binder, taken from onBind with a null Intent, for the
            // UploadService component, so each later bindService connects to it.
            application.setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.get().onBind(null));
        }
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // when launch returns; controller now points at it.
        controller = Robolectric.buildActivity(VideoRecordActivity.class).setup();
    }

    public VideoRecordActivity activity() {
        return controller.get();
    }

    /** The fragment on screen. */
    public Fragment screen() {
        // Returns null until the activity has shown a fragment under the tag main.
        return activity().getSupportFragmentManager().findFragmentByTag("main");
    }

    /** Runs the main thread's due tasks, serving each request that the app makes of Android. */
    public void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // serve also runs before the loop, so requests that are already queued are handled even
        // when the looper is idle.
        serve();
        while (!looper.isIdle()) {
            looper.runOneTask();
            // Serving after each single task lets a launch or close caused by one task happen
            // before the next task runs.
            serve();
        }
    }

    /** Lets time pass on the app's clock, running what falls due. */
    public void advance(long millis) {
        // idleFor moves the looper clock and runs the tasks that fall due within that span; step
        // then drains whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        step();
    }

    /**
     * Runs the main thread until the condition holds, while other threads work in real time; the
     * app's clock moves on 50 ms each round.
     */
    public void waitFor(BooleanSupplier condition) {
        // The limit is 20 seconds of wall time, not app time, because the server and upload
        // threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        step();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Each round sleeps at least 10 ms and moves the app clock 50 ms, so app time runs
                // ahead: 100 rounds advance it 5 s in at least 1 s of wall time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            advance(50);
        }
    }

    private void serve() {
        // getNextStartedService takes the request off the queue, so each startService yields
        // exactly one start command on the current service.
        if (application.getNextStartedService() != null) {
            service.startCommand(0, ++startId);
        }
        // close drives pause, stop and destroy. isDestroyed is true afterwards, so a finishing
        // activity is closed only once.
        if (controller != null && activity().isFinishing() && !activity().isDestroyed()) {
            controller.close();
        }
        Intent next = application.peekNextStartedActivity();
        // Only launches of VideoRecordActivity are taken and relaunched; other intents, such as
        // shares, stay queued for tests to read.
        if (next != null && next.getComponent() != null
                && VideoRecordActivity.class.getName().equals(next.getComponent().getClassName())) {
            application.getNextStartedActivity();
            launch();
        }
    }

    /** The fragment on screen with its visible texts; buttons in brackets. */
    public String describe() {
        // Opens with the fragment's simple class name, or (nothing) when no fragment is tagged
        // main.
        StringBuilder text = new StringBuilder(screen() == null ? "(nothing)" : screen().getClass().getSimpleName());
        describe(activity().findViewById(android.R.id.content), text);
        return text.toString();
    }

    private void describe(View view, StringBuilder text) {
        // A view that is not visible prunes its whole subtree, so texts inside a hidden container
        // are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String s = ((TextView) view).getText().toString();
            // Button is tested inside the TextView branch because Button extends TextView, so an
            // EditText shows as plain text. Views that are neither TextView nor ViewGroup add
            // nothing.
            text.append(view instanceof Button ? "\n  [" + s + "]" : "\n  " + s);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
