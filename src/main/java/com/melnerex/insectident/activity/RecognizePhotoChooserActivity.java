/*
 * Shows the device's gallery images in a grid, newest first, so the user can pick one for
 * recognition of the insect kind passed in the "KIND" extra. onCreate checks the storage or
 * media-image permission, chosen by SDK level. Once it is granted, loadImages fills the images
 * list from MediaStore and showImages binds ImageGridAdapter to it. A tap opens
 * RecognizePhotoActivity and a long press opens FileActivity, each with the file path and kind.
 * Each handler detaches its listener before launching, and onResume reattaches it. A refused
 * request can lead to a dialog that opens app settings; returning from there (request code 2)
 * checks again without asking.
 */
package com.melnerex.insectident.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.tallera.ShareData;

import tools.UiUtils;

import com.bumptech.glide.Glide;
import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

import java.io.File;
import java.util.ArrayList;

public class RecognizePhotoChooserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Path handed to the recognizer, or deleted, in onActivityResult for request codes other than
     * 2; it survives recreation through the instance-state bundle.
     */
    String photoPath;
    GridView photoGrid;
    /**
     * Filled by loadImages in newest-first order; the adapter and both click handlers index it by
     * grid position.
     */
    ArrayList<File> images;
    private String kind;
    ImageGridAdapter adapter;

    /**
     * Kept as fields so the same listener instances can be removed in the handlers and put back in
     * showImages and onResume.
     */
    AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> handleItemClick(parent, view, position, id);
    AdapterView.OnItemLongClickListener itemLongClickListener = (parent, view, position, id) -> handleItemLongClick(parent, view, position, id);

    /**
     * Only the file-path column is queried; loadImages reads it back through index 0 of this
     * array.
     */
    private final String[] columnProjection = new String[]{
            MediaStore.Images.Media.DATA
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_reco_chooser_from_gallery);

        photoGrid = findViewById(R.id.photoGrid);

        this.images = new ArrayList<File>();

        // READ_MEDIA_IMAGES exists only from API 33, so older releases use the legacy storage
        // check; passing true lets either one request the permission instead of finishing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            checkLegacyPermissions(true);
        else
            checkMediaPermission(true);

        Intent intent = getIntent();
        this.kind = intent.getStringExtra("KIND");

        ShareData.text = this.kind;

        Toolbar toolbar = this.findViewById(R.id.toolbar);

        // KIND must be present, since switching on a null String throws NullPointerException; a
        // value other than the three cases keeps the layout's default toolbar title.
        switch (this.kind) {
            case "BUTTERFLY":
                toolbar.setTitle(this.getResources().getString(R.string.action1));
                break;

            case "SPIDER":
                toolbar.setTitle(this.getResources().getString(R.string.action4));
                break;

            case "OTHERS":
                toolbar.setTitle(this.getResources().getString(R.string.action5));
                break;
        }

        this.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));

        InsectIdent application = (InsectIdent) getApplicationContext();
        application.registerActivity(this);
    }

    /**
     * Removing the listener first means a second tap before this activity pauses cannot start a
     * second recognizer; onResume restores it.
     */
    private void handleItemClick(AdapterView parent, View view, int position, long id) {
        photoGrid.setOnItemClickListener(null);
        File photoFile = this.images.get(position);
        this.openRecognizer(kind, photoFile.getPath());
    }

    public void onClick(View v) {
    }

    /**
     * Returning true consumes the long press so the ordinary item click does not also fire.
     */
    private boolean handleItemLongClick(AdapterView parent, View view, int position, long id) {
        photoGrid.setOnItemLongClickListener(null);
        File photoFile = this.images.get(position);

        Intent intent = new Intent(this, FileActivity.class);
        intent.putExtra("path", photoFile.getPath());
        intent.putExtra("KIND", this.kind);
        startActivity(intent);

        return true;
    }

    private void onNavigationClicked(View view) {
        this.onBackPressed();
    }

    /**
     * Returns null for a null or empty path, and also when construction throws (the exception is
     * only logged); loadImages skips null results.
     */
    private static File toFile(String path) {
        File file = null;

        if (path != null && !path.isEmpty()) {
            try {
                file = new File(path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return file;
    }

    private void openRecognizer(String kind, String path) {

        Intent intent = new Intent(this, RecognizePhotoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("KIND", kind);
        startActivity(intent);
    }

    /**
     * Rows come sorted by DATE_ADDED ascending and are walked from last to first, so the list is
     * newest first; entries whose file no longer exists are skipped, and results are appended
     * without clearing images first.
     */
    public void loadImages() {
        Cursor cursor = this.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnProjection, null, null, MediaStore.Images.Media.DATE_ADDED);

        if (cursor != null) {
            // Newest images first
            if (cursor.moveToLast()) {

                do {
                    String imagePath = cursor.getString(cursor.getColumnIndex(columnProjection[0]));

                    File file = toFile(imagePath);

                    if (file != null &&
                            file.exists()) {

                        this.images.add(file);
                    }
                } while (cursor.moveToPrevious());
            }

            cursor.close();
        }
    }

    public void onDialogSettingsClicked(DialogInterface dialog, int which) {
        openAppSettings();
    }

    public void onDialogCancelClicked(DialogInterface dialog, int which) {
        finish();
    }

    public void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Request code 2 makes onActivityResult recheck the permission when the user returns from the
     * settings screen.
     */
    public void openAppSettings() {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(i, 2);
    }

    /**
     * All three permissions must already be granted to load images; otherwise askPermission
     * decides between requesting them (code 12, answered in onRequestPermissionsResult) and
     * finishing, which is the path taken after returning from settings.
     */
    public void checkLegacyPermissions(boolean askPermission) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            loadImages();
            showImages();

        } else {
            if (askPermission)
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 12);
            else
                finish();
        }
    }

    /**
     * Same flow as the legacy check, but only READ_MEDIA_IMAGES is required.
     */
    public void checkMediaPermission(boolean askPermission) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {

            loadImages();
            showImages();

        } else {
            if (askPermission)
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 12);
            else
                finish();
        }
    }

    /**
     * With no images, only the noImagesFound view is shown, and the grid gets no adapter or
     * listeners.
     */
    public void showImages() {
        if (this.images.size() == 0) {
            View screen =  this.findViewById(R.id.noImagesFound);
            screen.setVisibility(View.VISIBLE);
            return;
        }

        this.adapter = new ImageGridAdapter();

        photoGrid.setAdapter(adapter);

        photoGrid.setOnItemClickListener(itemClickListener);
        photoGrid.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Settings opens the app's details page, while Cancel or dismissing the dialog finishes the
     * activity.
     */
    public void showPermissionRationale() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("You'll need to allow Permissions/Storage access to upload a photo");

        builder1.setPositiveButton("Settings", (dialogInterface, i) -> onDialogSettingsClicked(dialogInterface, i));

        builder1.setNegativeButton(
                "Cancel", (dialogInterface, i) -> onDialogCancelClicked(dialogInterface, i));

        builder1.setOnCancelListener(dialogInterface -> onDialogDismissed(dialogInterface));

        AlertDialog alert11 = builder1.create();
        alert11.show();

        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);

        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GREEN);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 12: {
                // Only the first result decides, so for the legacy request only
                // WRITE_EXTERNAL_STORAGE matters here. When the system would no longer show its
                // own prompt (rationale flag false), the settings dialog appears. Otherwise a
                // plain denial, or an empty result from a cancelled request, finishes the
                // activity.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadImages();
                    showImages();

                } else if (grantResults.length > 0 &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionRationale();

                } else {
                    finish();
                }

                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Rechecking with askPermission false finishes if the user left the permission off, so the
        // request and settings loop does not repeat.
        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                checkLegacyPermissions(false);
            else
                checkMediaPermission(false);

        } else {
            // Any other request code treats photoPath as the captured photo: success sends it to
            // the recognizer, while failure deletes the file.
            if (resultCode == RESULT_OK) {
                photoGrid.setOnItemClickListener(null);
                this.openRecognizer(this.kind, this.photoPath);
            } else {
                (new File(this.photoPath)).delete();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // Key must match the one read in onRestoreInstanceState.
        savedInstanceState.putString("mCurrentCameraPhotoPath", this.photoPath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy.
        super.onRestoreInstanceState(savedInstanceState);
        this.photoPath = savedInstanceState.getString("mCurrentCameraPhotoPath");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the listeners the click handlers removed before starting another activity.
        photoGrid.setOnItemClickListener(itemClickListener);
        photoGrid.setOnItemLongClickListener(itemLongClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Serves the images list to the grid, using the position as the item id.
     */
    class ImageGridAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView already carries its ViewHolder in its tag, so the ImageView
            // lookup happens only once per inflated cell.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_gallery_grid, parent, false);

                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Integer.MIN_VALUE asks Glide for the original size
            int imageSize = photoGrid.getColumnWidth() > 0 ?
                    photoGrid.getColumnWidth() :
                    Integer.MIN_VALUE;

            // Loads the File directly, square and center-cropped to the column width, for example
            // 270 by 270 pixels when a column is 270 px wide; the placeholder shows until decoding
            // finishes.
            Glide.with(getBaseContext())
                    .load(getItem(position))
                    .override(imageSize, imageSize)
                    .centerCrop()
                    .placeholder(R.drawable.gallery_placeholder)
                    .into(holder.image);

            return convertView;
        }

        class ViewHolder {
            ImageView image;
        }
    }
}
