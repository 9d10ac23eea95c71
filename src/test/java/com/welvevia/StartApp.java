/*
 * Runs the app with native graphics on a fixed 360×640 dp xhdpi screen, so the picture has real
 * pixels and a known size. It launches from the launcher activity, follows through the splash
 * screen and draws the reached screen's window into a bitmap. The bitmap is written as a PNG and
 * the screen's visible texts are printed in view-tree order.
 */
package com.welvevia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not a test: surefire runs it only when named): starts the backend
 * stand-in, launches the app from its launcher intent, runs it through the splash screen, saves a
 * screenshot of the screen reached to target/screenshots/start.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity screen = driver.follow(15000);
        // If no activity was started in time, the launcher screen itself is captured.
        if (screen == null) {
            screen = driver.current();
        } else {
            // One more second of looper time lets the reached screen finish its own start-up work.
            driver.run(1000);
        }
        View decor = screen.getWindow().getDecorView();
        // The decor view is laid out by this point. At xhdpi (2 px per dp), the 360×640 dp screen
        // is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Screenshot: " + file.getAbsolutePath());
        for (String text : AppDriver.texts(decor)) {
            System.out.println("  " + text);
        }
    }
}
