/*
 * Base screen for asking for one runtime permission: subclasses supply the icon, description and
 * permission name, and the view shows them with a grant button. A tap runs a PermissionRequest
 * that includes a rationale dialog. On a grant, the button is disabled and a local
 * PERMISSION_GRANTED_BROADCAST is sent, and the system's answer is passed on to PermissionRequest
 * in onRequestPermissionsResult. applyProgress slides and fades the icon between a hidden and a
 * shown top margin.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.permission.PermissionRequest;
import app.permission.PermissionStatus;
import app.permission.PermissionUtil;
import app.permission.RationaleCallback;
import app.permission.ResultCallback;
import app.util.DensityUtil;

import com.melnerex.insectident.R;

public abstract class PermissionFragment extends Fragment implements View.OnClickListener {

    /**
     * Negative, so the icon starts 120 dp above its place. The value is fixed in pixels when the
     * fragment is built.
     */
    private final int hiddenTopMargin = (int) DensityUtil.dpToPx(-120.0F);
    private int shownTopMargin;
    private TextView description;
    private ImageView icon;
    private Button grantButton;

    @DrawableRes
    public abstract int getIconRes();

    @StringRes
    public abstract int getDescriptionRes();

    public abstract String getPermission();

    private void bindViews(final View view) {
        icon = view.findViewById(R.id.ivPermissionIcon);
        description = view.findViewById(R.id.tvPermissionDescription);
        grantButton = view.findViewById(R.id.btnGrantPermission);
    }

    private void render() {
        icon.setImageResource(getIconRes());
        description.setText(getDescriptionRes());
        grantButton.setOnClickListener(this);
        grantButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.window_background));
    }

    /**
     * Request code 999 tags the request. Only a grant is acted on, so after a denial the button
     * stays enabled for another try.
     */
    public void requestPermission() {
        PermissionRequest
                .create()
                .requestCode(999)
                .permissions(PermissionUtil.from(getPermission()))
                .rationaleEnabled(true)
                .rationaleCallback(new RationaleCallback() {
                    @Override
                    public void onRationale(final RationaleResponse rationaleResponse) {
                        showRationale(rationaleResponse);
                    }
                })
                .resultCallback(new ResultCallback() {

                    @Override
                    public void onResult(boolean isGranted) {

                        if (isGranted) {
                            showGranted();
                            sendGrantedBroadcast();
                        }
                    }
                })
                .request(getActivity());
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app for this action
     * string get it.
     */
    public void sendGrantedBroadcast() {
        Intent intent = new Intent("PERMISSION_GRANTED_BROADCAST");
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    public boolean hasPermission() {
        return PermissionStatus.isGranted(getContext(), PermissionUtil.from(getPermission()));
    }

    /**
     * Disables the button and swaps its label. It is called on a grant and on every resume while
     * the permission is held.
     */
    public void showGranted() {
        grantButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.window_background));
        grantButton.setEnabled(false);
        grantButton.setText(R.string.permission_granted);
    }

    /**
     * Drives the icon's entrance: amount 0 gives the hidden margin and no alpha, and 1 gives the
     * shown margin and full alpha.
     */
    public void applyProgress(float amount) {
        applyTopMargin(amount);
        applyAlpha(amount);
    }

    private void applyTopMargin(float amount) {
        // icon is null until onCreateView runs, so calls made earlier are ignored.
        if (icon != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // Linear between the two margins and truncated to int: for example, a hidden margin of
            // -300 px and a shown margin of 0 at amount 0.5 give -150.
            layoutParams.topMargin = hiddenTopMargin + (int) ((shownTopMargin - hiddenTopMargin) * amount);
            icon.setLayoutParams(layoutParams);
            icon.requestLayout();
        }
    }

    private void applyAlpha(float amount) {
        if (icon != null) {
            icon.setAlpha(amount);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View layout = inflater.inflate(R.layout.fragment_permission, null);

        // Views must be bound before render, which fills them and sets this fragment as the click
        // listener.
        bindViews(layout);
        render();

        return layout;
    }

    public void onClick(View view) {
        // Only the grant button is routed here, and only it starts a request.
        if (view == grantButton) {
            requestPermission();
        }
    }

    private void showRationale(final RationaleCallback.RationaleResponse response) {
        // Not cancelable, so the dialog closes only through a button, and each button passes true
        // or false to the pending request's response.
        new AlertDialog.Builder(getContext())
                .setTitle("Permission needed")
                .setMessage("This app realy need to use this permission, you wont to authorize it?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        response.respond(true);
                    }
                })
                .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        response.respond(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's result to PermissionRequest, the counterpart of the request() call in
        // requestPermission.
        PermissionRequest.handleResult(requireActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecking on each resume also shows a permission granted while the fragment was paused,
        // such as in system settings.
        if (hasPermission())
            showGranted();
    }

}
