/*
 * Boots the app under Robolectric as a phone launch does and records what appears. The test asks
 * the package manager for the launch intent, builds that activity through setup with window focus,
 * and lets the main looper run. It then sizes the decor view by hand, walks it for text and draws
 * it into a bitmap. tearDown stops the server that the test started first.
 */
package com.tg.chainstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README "Start"), not a test of the suite: the web API replacement on
 * 127.0.0.1, the phone's part (Wi-Fi, MsgService binding), then the launcher activity the manifest
 * names, started as a launcher starts it. Prints the screen's visible text and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @After
    public void tearDown() {
        // Runs after every test, passing or failing, so no server is left running into the next
        // run.
        AppTestSupport.stopServer();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Web API replacement at " + AppTestSupport.startServer());
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry; NEW_TASK matches a launch from outside any
        // existing task.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        // The class name only arrives as a string, hence the reflective load and the unchecked
        // cast to an Activity subclass.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().windowFocusChanged(true).get();
        // Two seconds of virtual main-looper time let work the app posted during startup run
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        // 720x1280 pixels is the configured 360x640 dp at xhdpi's density of 2.
        int w = 720, h = 1280;
        // EXACTLY specs force that size, so measure, layout and draw yield a full-screen image.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        System.out.println("Screen text:");
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printText(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText();
            // Passing text through the transformation method prints a password field masked, as
            // the screen shows it.
            if (text.length() > 0 && t.getTransformationMethod() != null) {
                text = t.getTransformationMethod().getTransformation(text, t);
            } else if (text.length() == 0 && t.getHint() != null) {
                text = "[" + t.getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printText(g.getChildAt(i));
            }
        }
    }
}
