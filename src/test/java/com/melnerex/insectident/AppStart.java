/*
 * Starts the app's main screen once under Robolectric after preparing what it needs: permissions
 * granted, and the picture server's address stored both in the default preferences under
 * "picture_service" and in NameSplitter.serviceUrl. This setup runs before MainActivity is built
 * and set up. After queued main-thread work is run, the decor view is drawn to
 * target/start-screen.png. printTexts then walks the view tree depth first and prints each visible
 * non-empty text.
 */
package com.melnerex.insectident;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.preference.PreferenceManager;

import com.melnerex.insectident.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.lookup.NameSplitter;

/**
 * Plays the host's part for the README's start: Robolectric creates InsectIdent, the app's permissions
 * are granted as a first-run user would, the picture-service stand-in runs and is set as the service
 * address, MainActivity is launched and its screen drawn into a PNG; the texts on screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        InsectIdent app = (InsectIdent) RuntimeEnvironment.getApplication();
        // Granted before the activity is built, since setup runs its start right away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.RECORD_AUDIO);
        String service = PictureServer.start();
        // commit writes synchronously, so the address is stored before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("picture_service", service).commit();
        NameSplitter.serviceUrl = service;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-thread work queued during setup so the screen is complete before it is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Resolved against the working directory; if the target folder does not exist, opening the
        // stream throws.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText().toString().replace('\n', ' '));
        // Children are visited in order, each subtree before the next sibling.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
