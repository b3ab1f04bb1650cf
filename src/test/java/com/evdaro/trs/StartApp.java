/*
 * Runs the real app from its launcher activity under Robolectric, then repeatedly advances the
 * main looper and starts any activity the app requested. Each time the top activity's content view
 * changes, it saves a numbered screenshot and prints the visible texts. The running list holds the
 * activity stack, and the quiet counter decides when the run stops.
 */
package com.evdaro.trs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.RelayServerRule;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire does not pick it up). Does the host's part of
 * starting the app, as Android would: the relay server stand-in on a loopback port with the app
 * pointed at it (RelayServerRule), the Application made from the manifest by Robolectric, the
 * manifest's launcher activity started, then the main looper run so the app goes where it goes by
 * itself; each activity it starts is started in turn. Each screen it shows is written to
 * target/screens/NN-Activity.png and its visible texts are printed. Ends when the app waits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public RelayServerRule relay = new RelayServerRule();

    /**
     * Controllers in launch order; the last one is the activity on top.
     */
    private final File screens = new File("target/screens");
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Counts saved screens so that file names are numbered in the order they were shown.
     */
    private int shown;

    /**
     * Goes through JUnitCore so the Robolectric runner and the relay rule apply. The exit code is
     * 0 on success and 1 with failure traces printed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Relay server stand-in: " + relay.server().baseUrl());
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The last content view shown; a different view object counts as a new screen.
        View content = null;
        // The app runs until it shows nothing new for 10 s of its own time.
        for (int quiet = 0; quiet < 100; quiet++) {
            // Each pass advances 100 ms of looper time, and quiet resets to 0 on every new screen,
            // so 100 passes with no change, or 10 s, end the run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A short real sleep lets other threads, such as the loopback server, deliver results
            // before the next pass.
            Thread.sleep(10);
            // Returns one pending start intent per call, so each pass launches at most one
            // activity.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
            }
            Activity top = running.get(running.size() - 1).get();
            View now = ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0);
            // Only a change of the content's first child counts, so changes inside the same view
            // are not captured.
            if (now != null && now != content) {
                content = now;
                quiet = 0;
                show(top);
            }
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        // The previous activity is paused and stopped. It is destroyed and dropped from the stack
        // only if it is finishing, and otherwise stays below the new one.
        if (!running.isEmpty()) {
            ActivityController<? extends Activity> previous = running.get(running.size() - 1);
            previous.pause().stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                running.remove(previous);
            }
        }
        // The intent must name its component; the class is loaded by name and must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the new activity through create, start, resume and visible before the loop
        // continues.
        running.add(Robolectric.buildActivity(type, intent).setup());
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // For example, the third screen shown by an activity named LoginActivity is saved as
        // "03-LoginActivity".
        String name = String.format("%02d-%s", ++shown, activity.getClass().getSimpleName());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the decor view at its laid-out size; NATIVE graphics mode is what makes the
        // drawing real pixels.
        decor.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + png.getPath() + ")");
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // Hidden views are skipped along with their whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Prints only non-empty texts, indented under the screen's header line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
