package com.ralvatra.androidapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host would and shows what the screen shows: the stand-in server, the
 * Application, then the launcher activity through its launcher intent. Not a test (its name does
 * not end in Test): {@code mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false};
 * with {@code -Dapp.project="Open Day"} it goes on, location granted, through that project's first
 * load to the map. It prints the visible texts and, where Robolectric draws (its native graphics:
 * Linux and macOS on x86-64, macOS on Arm), saves the screen in target/app-host-*.png.
 */
@RunWith(AppHost.Runner.class)
public class AppHost {

    private static final boolean DRAWS = System.getProperty("os.name").startsWith("Mac")
            || System.getProperty("os.name").startsWith("Linux") && System.getProperty("os.arch").matches("amd64|x86_64");

    @Test
    public void start() throws IOException {
        TestHost.startServer();
        show(TestHost.launch(), "launcher");
        String project = System.getProperty("app.project");
        if (project != null) show(TestHost.toMap(project), "map");
    }

    private static void show(Activity activity, String name) throws IOException {
        settle(activity);
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : screen(activity, false)) System.out.println("    " + text);
        if (DRAWS) {
            Bitmap bitmap = TestHost.draw(activity);
            File file = new File("target/app-host-" + name + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== drawn in " + file.getAbsolutePath());
        }
    }

    /** Runs the main looper, the network answering, until the screen has not changed for a second. */
    private static void settle(Activity activity) {
        Object[] last = {null, 0L};
        TestHost.waitFor("a settled screen", () -> {
            List<String> now = screen(activity, true);
            if (!now.equals(last[0])) {
                last[0] = now;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - (Long) last[1] >= 1000;
        });
    }

    /** The texts (or hints) on the screen, with the dialog in front; images marked too if asked. */
    private static List<String> screen(Activity activity, boolean images) {
        List<String> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), images, shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shown.add("--- dialog:");
            collect(dialog.getWindow().getDecorView(), images, shown);
        }
        return shown;
    }

    private static void collect(View view, boolean images, List<String> shown) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!value.trim().isEmpty()) shown.add(value.trim().replace("\n", " / "));
        } else if (images && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            shown.add("[image]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), images, shown);
        }
    }

    /** Robolectric, set to draw natively where it can. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(drawing(testClass));
        }

        private static Class<?> drawing(Class<?> testClass) {
            if (DRAWS) System.setProperty("robolectric.graphicsMode", "NATIVE");
            return testClass;
        }
    }
}
