/*
 * Runs the whole app under Robolectric and follows its navigation. A loop keeps starting every
 * activity of the app's own package that the current one asks for, and it stops once three seconds
 * pass with no new start. The custom Runner sets its system properties in a static block so they
 * are in place before Robolectric reads them.
 */
package org.mivenia.xspeed.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiServer;

/**
 * The start command (README): mvn -o -B test -Dtest=AppStart
 * Starts the API server stand-in, points the app's preferred gateway at it (a setting), and starts
 * the app as Android does: Robolectric creates the manifest's Application, then the manifest's
 * launcher activity is started, and every activity of the app it starts after it, while the main
 * looper runs and the network answers. Then prints the activity on screen and the texts of its
 * visible views, and writes a PNG of the screen where native graphics exist (x86 only).
 */
@RunWith(AppStart.Runner.class)
public class AppStart {

    /**
     * The subclass exists so its static initializer runs before any Robolectric environment is
     * built.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            // as on a device, binding a service of the manifest creates it
            System.setProperty("robolectric.bindRealServices", "true");
            // os.arch values amd64 and x86_64 are the only ones that turn native graphics on.
            // Elsewhere the default mode stays and no screenshot is written.
            String arch = System.getProperty("os.arch");
            if (arch.equals("amd64") || arch.equals("x86_64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        // The port comes from the port system property, with 0 when it is unset.
        ApiServer server = ApiServer.start(Integer.getInteger("port", 0));
        System.out.println("ApiServer stand-in on 127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the gateway setting is stored before the launcher
        // activity can read it.
        app.getSharedPreferences("ship_preference", Context.MODE_PRIVATE).edit()
                .putString("KEY_PREFER_GW", "127.0.0.1:" + server.port()).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = start(launch);
        // quietSince is reset whenever a new activity starts, so the loop ends only after three
        // seconds in which nothing new was started.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            // Each pass advances the looper clock by 50 ms and sleeps 20 ms of real time, so
            // background threads such as network calls can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // Intents with no component, or aimed at another package, are only logged. Only this
            // app's own classes can be built with buildActivity.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("Handed to the system: " + next);
                continue;
            }
            ActivityController<? extends Activity> previous = current;
            // The order follows Android: the old activity pauses, the new one is created and
            // resumed, then the old one stops. The old one is destroyed only if it called finish.
            previous.pause();
            current = start(next);
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
            quietSince = System.currentTimeMillis();
        }

        // current is the last activity started, even if it has since finished itself.
        Activity activity = current.get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen: " + activity.getClass().getName());
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // The bitmap takes the decor view's laid-out size, so drawing into it renders the
            // whole window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png").getAbsoluteFile();
            // Creates the target directory if it is missing. The relative path depends on the
            // working directory and is made absolute for the printed message.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } else {
            System.out.println("No screenshot: native graphics are not available on " + System.getProperty("os.arch"));
        }
        server.stop();
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Loads the class named by the intent's component. asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started: " + type.getName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void printTexts(View view) {
        // Prunes hidden subtrees and views with no on-screen area, so only what a user could see
        // is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews are skipped. Others print with their simple class name, indented two
        // spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Walks depth-first in child order, so the printed texts follow the view hierarchy.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
