/*
 * Drives one launch under Robolectric in a fixed order: the splash activity is built and its texts
 * printed, the main looper's clock is moved on so the splash starts its next activity, and that
 * intent is used to build the main activity. Once the home list shows rows, every text in the
 * window is printed and the window is drawn to a PNG. NATIVE graphics mode makes the drawing
 * produce real pixels, and the qualifiers fix a 360 by 640 dp screen at xhdpi.
 */
package com.belteria.online.radio.pro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric as the launcher does, with the server
 * stand-in, prints what the screen shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        AppTestSupport.freshProcess();
        // setup() runs create, start, resume and visible, so the splash's views are attached
        // before their texts are read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash: " + AppTestSupport.visibleTexts(splash.getWindow().getDecorView()));
        // Runs work the splash posted within 1300 ms of simulated time; getNextStartedActivity
        // gives null if no activity was started in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(splash).getNextStartedActivity();

        // Building with the splash's intent gives MainActivity the same extras a real launch
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // getChildCount counts row views laid out on screen, not adapter items, so the check
        // passes only once rows are drawn.
        AppTestSupport.waitFor("home tab", () -> main.findViewById(R.id.latest_list) != null
                && ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.latest_list)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen:");
        for (String text : AppTestSupport.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // xhdpi is twice the dp size, so a full-screen decor view gives about a 720 by 1280
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open; PNG is lossless, so the quality of 100 is ignored.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }
}
