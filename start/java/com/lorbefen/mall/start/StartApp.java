/*
 * Walks the app's launch path in one test. It starts ShopServer on a free port, passes its address
 * through the mall.server system property, builds StartActivity and then loops over screens. Each
 * round settles, saves a capture through show, taps welcome_start on WelcomeActivity, settles
 * again and builds whatever activity was started. The walk ends at the first screen that starts
 * none. settle both pumps the main looper and sleeps, so that answers coming from other threads
 * can arrive.
 */
package com.lorbefen.mall.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.StartActivity;
import com.lorbefen.mall.activity.WelcomeActivity;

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

import shopstub.ShopServer;

/**
 * Runs the app in its host, Robolectric, against the shop server's replacement: builds the launcher
 * activity, lets time pass, follows each activity that is started, and prints every screen reached
 * with a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(0);
        // This is set before the first activity is built, so anything that reads the property from
        // then on sees this server's port.
        System.setProperty("mall.server", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();

        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int n = 1; activity != null; n++) {
            settle();
            show(activity, n);
            if (activity instanceof WelcomeActivity) {
                // A new user's first tap: into the shop.
                activity.findViewById(R.id.welcome_start).performClick();
            }
            settle();
            // Takes the oldest started intent not yet taken, so when a screen starts several, the
            // later ones are followed in later rounds; null means nothing was started and ends the
            // walk.
            Intent next = shadowOf(app).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    /** Lets delays pass and network answers (and images) arrive. */
    private static void settle() throws InterruptedException {
        // Thirty rounds move the main looper on by 3 s in all and sleep 1.5 s of real time, which
        // lets replies from other threads get posted back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + n + ": " + name);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the first screen is saved as 1-StartActivity.png.
        File file = new File(dir, n + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  " + file.getPath());
    }
}
