package com.melnerex.insectident.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.melnerex.insectident.R;

import java.io.File;

import app.tallera.ShareData;
import b8.BitmapLoader;
import tools.UiUtils;

/**
 * Shows the photo at the "path" extra. The user drags a rectangle over it, and the button crops
 * that part and opens RecognizePhotoActivity on it as "image_cropped"; the kind stays in
 * ShareData.text, where the chooser put it.
 */
public class FileActivity extends AppCompatActivity {
    private CropView cropView;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_file);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        path = getIntent().getStringExtra("path");
        cropView = findViewById(R.id.cropView);
        cropView.setImageBitmap(BitmapLoader.loadBitmap(path));
        findViewById(R.id.cropButton).setOnClickListener(v -> onCropClicked());
    }

    private void onCropClicked() {
        ShareData.bitmap = cropView.crop();
        ShareData.uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(this, RecognizePhotoActivity.class);
        intent.putExtra("path", "image_cropped");
        startActivity(intent);
    }

    /**
     * The photo fitted to the view, with the rectangle dragged from the touch-down point to the
     * finger drawn over it.
     */
    public static class CropView extends AppCompatImageView {
        private final RectF rect = new RectF();
        private final Paint paint = new Paint();
        private float startX;
        private float startY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            }
            rect.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                    Math.max(startX, event.getX()), Math.max(startY, event.getY()));
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(rect, paint);
        }

        /**
         * The part of the photo under the rectangle, mapped back through the image matrix; the
         * whole photo when no rectangle covers it.
         */
        Bitmap crop() {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            RectF mapped = new RectF(rect);
            inverse.mapRect(mapped);
            Rect part = new Rect();
            mapped.round(part);
            if (part.isEmpty() || !part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height());
        }
    }
}
