/*
 * Home screen that shows one tappable bubble per entry of the actions array and routes each tap to
 * a recognition dialog or to the wiki, map, purchase or gallery screen. onCreateView builds the
 * bubbles and wires their touch listeners to onBubbleTouch, which identifies a bubble by comparing
 * its text with the split action strings. The clickLocked flag is shared state: a bubble tap sets
 * it, and a layout touch, a cancelled dialog or onResume clears it. For butterfly, spider and
 * other kinds, showKindDialog passes the kind on to the photo chooser or camera activity as the
 * "KIND" extra.
 */
package com.melnerex.insectident.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import tools.UiUtils;

import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;
import com.melnerex.insectident.activity.GalleryActivity;
import com.melnerex.insectident.activity.IAPActivity;
import com.melnerex.insectident.activity.MainActivity;
import com.melnerex.insectident.activity.MapActivity;
import com.melnerex.insectident.activity.RecognizeCameraActivity;
import com.melnerex.insectident.activity.RecognizePhotoChooserActivity;
import com.melnerex.insectident.activity.WikiActivity;
import com.melnerex.insectident.bubble.BubbleLayout;
import com.melnerex.insectident.bubble.BubbleView;

public class HomeFragment extends Fragment {

    // Set on the first bubble touch so that further touches are ignored until reset
    private boolean clickLocked = false;

    // Moves the part after the last space within the final 15 characters onto a new line
    private String splitLabel(String label) {
        // indexOf finds the first space at or after index length-15, not the last one; a negative
        // start counts as 0. For "Identify butterfly" (18 chars) the search starts at 3 and finds
        // the space at 8, giving "Identify\nbutterfly". With no space, indexOf gives -1, so suffix
        // is the whole label and the result starts with "\n".
        String suffix = label.substring(label.indexOf(' ', label.length() - 15) + 1);
        label = label.substring(0, label.length() - suffix.length()) + "\n" + suffix;
        return label;
    }

    private boolean onBubbleTouch(BubbleView view, InsectIdent appState, View v, MotionEvent e) {
        // Touches that arrive while the lock is set do nothing. Only a layout touch, a cancelled
        // dialog or onResume clears it.
        if (!clickLocked) {
            clickLocked = true;
            Intent intent;
            String kind;

            // The bubble text was set through splitLabel, so the resource strings are split the
            // same way; otherwise the comparisons below would fail.
            String label1 = splitLabel(getResources().getString(R.string.action1));
            String label2 = splitLabel(getResources().getString(R.string.action2));
            String label3 = splitLabel(getResources().getString(R.string.action3));
            String label4 = splitLabel(getResources().getString(R.string.action4));
            String label5 = splitLabel(getResources().getString(R.string.action5));
            String label6 = splitLabel(getResources().getString(R.string.action6));

            // Matching is by displayed text, so each actionN string must equal the matching entry
            // of the actions array.
            if (label1.contentEquals(view.getText())) {
                kind = "BUTTERFLY";
            } else if (label2.contentEquals(view.getText())) {

                ((MainActivity) requireActivity()).recordWikiVisit();

                intent = new Intent(getActivity(), WikiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // These direct-launch branches return with the lock still set; it is cleared by
                // onResume when the user comes back.
                return false;
            } else if (label3.contentEquals(view.getText())) {
                // A true result from registerCall opens the map; a false one sends the user to the
                // purchase screen.
                if (appState.registerCall()) {
                    if (!appState.isSpotsUnlocked()) {
                        // Counts down from a limit of 5 and is clamped at zero, e.g. callCount 3
                        // shows "remaining 2 use" and callCount 7 shows "remaining 0 use".
                        int remainingUses = 5 - appState.callCount;
                        if (remainingUses < 0)
                            remainingUses = 0;
                        showToast("remaining " + remainingUses + " use");
                    }
                    intent = new Intent(getActivity(), MapActivity.class);
                } else
                    intent = new Intent(getActivity(), IAPActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            } else if (label4.contentEquals(view.getText())) {
                kind = "SPIDER";
            } else if (label5.contentEquals(view.getText())) {
                kind = "OTHERS";
            } else if (label6.contentEquals(view.getText())) {
                intent = new Intent(getActivity(), GalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            } else
                return false;

            showKindDialog(kind);
        }
        // Returning false leaves the touch event unconsumed.
        return false;
    }


    private boolean onLayoutTouch(View v, MotionEvent e) {
        // A touch on the layout clears the lock so that a bubble can be tapped again.
        clickLocked = false;
        return false;
    }

    private void onGallerySelected(String kind, DialogInterface dialog, int which) {
        Intent intent = new Intent(getActivity(), RecognizePhotoChooserActivity.class);
        intent.putExtra("KIND", kind);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onCameraSelected(String kind, DialogInterface dialog, int which) {
        Intent intent = new Intent(getActivity(), RecognizeCameraActivity.class);
        intent.putExtra("KIND", kind);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onDialogCancelled(DialogInterface dialog) {
        dialog.cancel();
        // Only cancelling clears the lock; picking Gallery or Camera leaves it set until onResume.
        clickLocked = false;

    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }


    // Lets the user pick between the gallery and the camera for the given kind
    private void showKindDialog(String kind) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle(getResources().getString(R.string.select_cam_photo_title));
        builder.setMessage(getResources().getString(R.string.select_cam_photo_message));
        builder.setIcon(R.mipmap.ic_launcher);
        // The kind is captured by the lambdas and forwarded as the "KIND" extra.
        builder.setPositiveButton("Gallery", (dialogInterface, i) -> HomeFragment.this.onGallerySelected(kind, dialogInterface, i));
        builder.setNegativeButton("Camera", (dialogInterface, i) -> HomeFragment.this.onCameraSelected(kind, dialogInterface, i));
        builder.setOnCancelListener(HomeFragment.this::onDialogCancelled);
        builder.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.home, container, false);
        UiUtils.setupView(mainView);

        BubbleLayout bubbleLayout = mainView.findViewById(R.id.bubble_layout);
        String[] actions = getResources().getStringArray(R.array.actions);
        // getColor(i, 0) falls back to 0 (transparent) when the colors array has fewer entries
        // than actions.
        TypedArray colors = UiUtils.getBubbleColors(getResources());
        TypedArray images = getResources().obtainTypedArray(R.array.images);
        float density = getResources().getDisplayMetrics().scaledDensity;

        for (int i = 0; i < actions.length; ++i) {
            BubbleView bubbleView = new BubbleView(requireActivity().getApplicationContext());
            bubbleView.setText(splitLabel(actions[i]));
            bubbleView.setGravity(Gravity.CENTER);
            bubbleView.setPadding(10, 10, 10, 10);
            bubbleView.setTextColor(Color.WHITE);
            bubbleView.setCircleColor(colors.getColor(i, 0));
            // Text size depends on scaledDensity: below 2 it is 15; from 2 to below 3 it is ten
            // times the density (2.5 gives 25); at 3 or above it is 20.
            double dt = density;
            if (dt < 2)
                dt = 15;
            else if (dt < 3)
                dt = 10 * dt;
            else
                dt = 20;
            bubbleView.setTextSize((float) dt);

            InsectIdent appState = (InsectIdent) requireActivity().getApplicationContext();
            // Index 2 is the third action; its label is struck through when the app reports no map
            // access.
            if (i == 2 && !appState.hasMapAccess())
                bubbleView.setPaintFlags(bubbleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            bubbleView.setOnTouchListener((view, e) -> onBubbleTouch(bubbleView, appState, view, e));

            bubbleLayout.addBubble(bubbleView);
        }

        // The TypedArrays are recycled after the loop because getColor is only read inside it.
        colors.recycle();
        images.recycle();

        bubbleLayout.setOnTouchListener(HomeFragment.this::onLayoutTouch);

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets the lock when the fragment returns to the foreground, e.g. after a launched
        // activity is closed.
        clickLocked = false;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
