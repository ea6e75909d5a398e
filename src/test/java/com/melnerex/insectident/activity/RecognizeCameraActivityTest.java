package com.melnerex.insectident.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerex.insectident.PictureServer;
import com.melnerex.insectident.R;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.size.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.lookup.NameSplitter;
import result.Detection;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeCameraActivityTest {
    private RecognizeCameraActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizeCameraActivity.class)
                .putExtra("KIND", "BUTTERFLY");
        return Robolectric.buildActivity(RecognizeCameraActivity.class, intent).setup().get();
    }

    /** A 16x16 camera preview frame (NV21, full range) of one colour. */
    private static byte[] nv21(int r, int g, int b) {
        byte[] data = new byte[384];
        Arrays.fill(data, 0, 256, (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
        for (int i = 256; i < data.length; i += 2) {
            data[i] = (byte) Math.round(128 + 0.5 * r - 0.4187 * g - 0.0813 * b);
            data[i + 1] = (byte) Math.round(128 - 0.1687 * r - 0.3313 * g + 0.5 * b);
        }
        return data;
    }

    @Test
    public void cameraFrameOfAnInsectGivesItsCardAndTapSavesIt() throws Exception {
        RecognizeCameraActivity activity = open();
        assertEquals(activity.getString(R.string.action1), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        CameraView camera = (CameraView) ((ViewGroup) activity.findViewById(R.id.cameraView)).getChildAt(0);
        // The camera engine hands its preview frames to these callbacks, which run the processors.
        Field field = CameraView.class.getDeclaredField("mCameraCallbacks");
        field.setAccessible(true);
        CameraEngine.Callback callbacks = (CameraEngine.Callback) field.get(camera);
        ByteBufferFrameManager frames = new ByteBufferFrameManager(2, null);
        frames.setUp(ImageFormat.NV21, new Size(16, 16), new Angles());
        callbacks.dispatchFrame(frames.getFrame(nv21(0x80, 0x80, 0x80), 1));
        callbacks.dispatchFrame(frames.getFrame(nv21(0xD5, 0, 0), 2));
        RecoTests.tapOnlyCard(activity, activity.findViewById(R.id.recognized_list), "vanessa atalanta");
    }

    @Test
    public void weakOrBackgroundDetectionEndsTheBatchAndScoresOnlyRise() throws Exception {
        NameSplitter.serviceUrl = PictureServer.start();
        RecognizeCameraActivity a = open();
        List<String> labels = Arrays.asList("background", "vanessa atalanta", "aglais io");
        a.onRecognitionResult(Arrays.asList(new Detection("background", .99f), new Detection("papilio machaon", .99f)), null, labels);
        a.onRecognitionResult(Arrays.asList(new Detection("vanessa atalanta", .92f),
                new Detection("papilio machaon", .89f), new Detection("aglais io", .99f)), null, labels);
        RecyclerView list = a.findViewById(R.id.recognized_list);
        assertEquals(Arrays.asList("vanessa atalanta 92%"), RecoTests.cards(list));
        // A label-only species is named after the classifier's label; a higher score moves a card up.
        a.onRecognitionResult(Arrays.asList(new Detection("aglais io", .95f)), null, labels);
        a.onRecognitionResult(Arrays.asList(new Detection("vanessa atalanta", .97f)), null, labels);
        a.onRecognitionResult(Arrays.asList(new Detection("vanessa atalanta", .93f)), null, labels);
        assertEquals(Arrays.asList("vanessa atalanta 97%", "aglais io 95%"), RecoTests.cards(list));
    }
}
