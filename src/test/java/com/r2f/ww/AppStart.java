package com.r2f.ww;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import bss.BackendServer;

/**
 * The start command (README): Robolectric hosts the app. Starts the back-end replacement, points the settings at it,
 * launches the manifest's MAIN/LAUNCHER activity, lets the first screen load and writes target/start.png.
 * Left out of the test suite (surefire excludes it); run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0, Paths.get("stubs/server/data"));
        AppTest.pointAt(server.port());
        Activity activity = AppTest.launch().get();
        AppTest.settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        server.stop();
    }
}
