package com.synetra.nightlight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.synetra.nightlight.activities.AMain;
import com.synetra.nightlight.activities.ATutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host: `mvn -q test -Dtest=StartApp` (not part of the plain test run). The
 * replacement server runs on a free local port, the launcher activity starts with the app's own
 * App, and the start-up runs until the first screen that waits for the user, which is printed
 * with its texts and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        AppDriver.playableMedia();
        AppDriver.launch();
        if (!AppDriver.runUntil(() -> AppDriver.front() instanceof ATutorial || AppDriver.front() instanceof AMain, 30000))
            throw new AssertionError("no first screen; in front: " + AppDriver.front());
        AppDriver.run(500);

        Activity activity = AppDriver.front();
        System.out.println("In front: " + activity.getClass().getName());
        for (String text : AppDriver.visibleTexts())
            System.out.println("  " + text);

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
