package com.ralvatra.androidapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvetra.sdk.qtracker.data.listener.QDataCallback;
import com.ralvatra.androidapp.modules.main.ui.activity.FirstLoadActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.MainActivity;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QMapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests need of the host: the stand-in server, a main looper that runs while the
 * network and the io threads answer, and the system's part in starting the next screen; then the
 * user's steps and the reads of the screen that several tests share.
 */
public final class TestHost {

    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private TestHost() {
    }

    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper (and its clock) until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as the system would, the activity that {@code from} started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app as the system does from its icon: installs the manifest's content providers
     * (Robolectric installs none) and starts the launcher activity through the launcher intent.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
            }
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Goes from the launcher to the map as a user does, location granted: taps the project of this
     * name in the list, lets the first load run, and returns the map once its floor plan is shown.
     */
    public static MainActivity toMap(String project) {
        MainActivity main = next(firstLoaded(project), MainActivity.class);
        QMapView map = main.findViewById(R.id.qtracker_map);
        waitFor("floor plan", () -> map.getCurrentFloorPlan() != null && !map.getMap().getController().isAnimating());
        return main;
    }

    /**
     * Taps the project of this name on the launcher, location granted, and lets the first load run
     * until it starts the map.
     */
    public static FirstLoadActivity firstLoaded(String project) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FirstLoadActivity firstLoad = firstLoad(project, () -> { });
        waitFor("first load", () -> shadowOf(firstLoad).peekNextStartedActivity() != null);
        return firstLoad;
    }

    /**
     * Taps the project of this name on the launcher and starts the first-load screen; {@code before}
     * runs just before it starts.
     */
    public static FirstLoadActivity firstLoad(String project, Runnable before) {
        startServer();
        Activity launcher = launch();
        waitFor("project list", () -> find(launcher.getWindow().getDecorView(), project) != null);
        click(launcher.getWindow().getDecorView(), project);
        before.run();
        return next(launcher, FirstLoadActivity.class);
    }

    /** The map shows this floor plan, centred on this point once its camera is at rest. */
    public static void assertCentredOn(QMapView map, String floorPlanId, float x, float y) {
        waitFor("map on " + floorPlanId, () -> floorPlanId.equals(map.getCurrentFloorPlan().getId())
                && !map.getMap().getController().isAnimating());
        assertEquals(x, map.getMap().centerPointInBitmap().x, 1);
        assertEquals(y, map.getMap().centerPointInBitmap().y, 1);
    }

    /**
     * Pans the map, as a user's drag, until the floor-plan point (x, y) is in its middle, and taps
     * it there.
     */
    public static void tapMap(QMapView map, float x, float y) {
        PointF point = map.getMap().bitmapToViewCoordinate(x, y);
        float middleX = map.getWidth() / 2f, middleY = map.getHeight() / 2f;
        drag(map, middleX, middleY, middleX * 2 - point.x, middleY * 2 - point.y);
        waitFor("map at rest", () -> !map.getMap().getController().isAnimating());
        point = map.getMap().bitmapToViewCoordinate(x, y);
        tap(map, point.x, point.y);
    }

    /** The shown TextView under {@code root} whose text is {@code text}, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the TextView with this id under {@code parent}. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the latest dialog is showing this text. */
    public static boolean shows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Taps the middle of the shown text under {@code root}, through the window as a finger would. */
    public static void click(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap at (x, y) of {@code view}, through the window as a touch would come. */
    public static void tap(View view, float x, float y) {
        drag(view, x, y, x, y);
    }

    /**
     * A finger put down at (x0, y0) of {@code view}, moved to (x1, y1) and held there before it
     * is lifted (so nothing flings), through the window as touches would come.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        int steps = x0 == x1 && y0 == y1 ? 0 : 10;
        touch(view, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(view, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(steps == 0 ? 50 : 200));
        touch(view, down, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, down, MotionEvent.ACTION_UP, x1, y1);
        // past the double-tap timeout, so a single tap is confirmed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void touch(View view, long down, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws the window once, as the display does each frame: Robolectric draws nothing itself, so
     * what moves in computeScroll (a ViewPager turning its page) stands still until drawn.
     */
    public static Bitmap draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Hands, as the system would, the result of the finished {@code child} to the activity that started it. */
    public static void result(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " is not finishing", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a database call off the main thread, which Room refuses, and gives its result. */
    public static <T> T io(Callable<T> call) {
        try {
            return IO.submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What a data callback delivered: the data, or the error code. */
    public static class Result<T> implements QDataCallback<T> {
        private T data;
        public Integer error;
        private boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(int code) {
            error = code;
            done = true;
        }

        public Result<T> await(String what) {
            waitFor(what, () -> done);
            return this;
        }

        public T data(String what) {
            assertNull(what + " failed", await(what).error);
            return data;
        }
    }
}
