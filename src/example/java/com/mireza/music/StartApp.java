/*
 * Drives the app one screen at a time inside a single Robolectric test. Each activity is built and
 * shown, then the main looper is advanced until that activity starts another. The screen's visible
 * texts are printed and its window is drawn to a PNG. The next activity is then built from the
 * captured intent. The chain ends when a screen starts nothing within its polling budget, or when
 * the intent it started has no component.
 */
package com.mireza.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireza.music.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens the app from its launcher, LaunchActivity, under Robolectric, and does the
 * host's part: grants what a user grants at the system's prompt, runs the main looper and opens
 * each activity that the app starts. Prints what each screen shows and saves its picture in
 * target/screens. The service address comes from -Dmobileapp.service.address (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Storage is marked mounted and the permissions are granted before any activity exists, so
        // screens that check them go on without waiting for a user's answer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().visible().get();
        // screen numbers the PNG files from 1. The loop stops on the first pass that builds no
        // next activity.
        for (int screen = 1; activity != null; screen++) {
            Intent next = null;
            // Polls up to 300 times. Each pass advances looper time by 20 ms and sleeps 10 ms of
            // real time, so a screen gets about 6 s of simulated time (300 × 20 ms). Background
            // threads that post back to the main thread get at least 3 s of wall time to finish.
            for (int i = 0; i < 300 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
                next = shadowOf(activity).getNextStartedActivity();
            }
            show(screen, activity);
            // The next activity is built from the very intent that was started, so its extras
            // reach initDatas. An implicit intent with no component cannot be mapped to a class
            // and ends the run.
            activity = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
    }

    /**
     * Draws the decor view at its laid-out size, so a root still at zero width or height makes
     * Bitmap.createBitmap throw. The file is named by screen number and activity, for example
     * 2-MainActivity.png.
     */
    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first and skips a view that is not VISIBLE together with its whole
     * subtree. Buttons and EditTexts are TextViews, so their texts are collected too.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
