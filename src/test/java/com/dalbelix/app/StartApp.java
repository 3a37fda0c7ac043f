/*
 * Starts the app's launch activity under Robolectric and reports what it shows. The outer test
 * first checks that HostApplication loads, then runs the nested Screen class through JUnitCore,
 * prints each failure's trace and asserts success. When the app classes do not load, it prints a
 * message and passes without running Screen. Screen builds the intent from system properties,
 * brings the activity up, clicks the requested views, prints the visible view tree through print
 * and renders the root view to a PNG.
 */
package com.dalbelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelix.app.hardware.gpu.ShadowGpuNative;
import com.dalbelix.app.runtime.ShadowDisplayBridge;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host here: the launcher activity of the manifest (or the one
 * named by -Dstart.activity), with an optional string extra (-Dstart.extra=key=value) and clicks
 * on view ids (-Dstart.click=id1,id2). The guest's native libraries are the stand-ins in stubs/.
 * Prints the visible views and writes target/start.png.
 */
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            // Class.forName also runs static initializers, so a failing initializer surfaces here
            // as a LinkageError and is reported like a missing class.
            Class.forName("com.dalbelix.app.HostApplication");
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("The app cannot start yet: HostApplication does not compile.");
            return;
        }
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        Assert.assertTrue(result.wasSuccessful());
    }

    /**
     * Native graphics mode lets root.draw put real pixels into the Bitmap, and instrumenting the
     * runtime and hardware packages lets the two listed shadows take effect in them.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = {"com.dalbelix.app.runtime", "com.dalbelix.app.hardware"},
            shadows = {ShadowDisplayBridge.class, ShadowGpuNative.class})
    public static class Screen {

        @Test
        public void show() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            String name = System.getProperty("start.activity", "");
            Intent intent;
            if (name.isEmpty()) {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, so the next line throws in that case.
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                name = intent.getComponent().getClassName();
            } else {
                // A leading dot is completed with the package name, so ".Main" in package p
                // becomes "p.Main".
                if (name.startsWith(".")) name = context.getPackageName() + name;
                intent = new Intent().setClassName(context, name);
            }
            String extra = System.getProperty("start.extra", "");
            // The extra is split at the first '=', so "mode=a=b" gives key "mode" and value "a=b";
            // a value with no '=' adds no extra.
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("The app cannot start yet: " + name + " does not compile.");
                return;
            }
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) type, intent);
            try {
                // setup drives the activity through create, start, resume and visible. A crash
                // there is printed but not rethrown, so whatever screen was reached is still
                // printed and drawn.
                controller.setup();
                ShadowLooper.idleMainLooper();
            } catch (RuntimeException e) {
                System.out.println("The app stopped while starting:");
                e.printStackTrace(System.out);
            }
            Activity activity = controller.get();
            // An empty property splits into one empty string, which the check below skips. An
            // unknown id prints false, because either no view is found or performClick reports no
            // listener.
            for (String id : System.getProperty("start.click", "").split(",")) {
                if (id.isEmpty()) continue;
                View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", context.getPackageName()));
                System.out.println("click " + id + ": " + (view != null && view.performClick()));
                ShadowLooper.idleMainLooper();
                // A click that finishes the activity ends the loop, so later ids are not looked up
                // on a finishing activity.
                if (activity.isFinishing()) break;
            }
            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            print(root, "");
            // A root still at zero width gets an exact measure and layout at the display size so
            // that it can be drawn.
            if (root.getWidth() == 0) {
                int width = activity.getResources().getDisplayMetrics().widthPixels;
                int height = activity.getResources().getDisplayMetrics().heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, width, height);
            }
            // createBitmap rejects a zero width or height, so an unsized root writes no image.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File("target/start.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Wrote " + file.getAbsolutePath());
            }
        }

    }

    /**
     * Prints one line per visible view, indented two spaces per level, with its class name, its id
     * and the text of a non-empty TextView; an invisible or gone view skips its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, make getResourceEntryName
                // throw, so the raw number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
