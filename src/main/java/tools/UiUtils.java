/*
 * Static helpers with no state of their own. Each one sets a theme, colour, tint or typeface from
 * the app's resources on the activity or view it is given. handlePermissionsGranted is the one
 * that changes what the screen shows, by putting HomeFragment into R.id.container.
 */
package tools;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.insectident.R;
import com.melnerex.insectident.ui.HomeFragment;

/**
 * Applies the app's theme and colours to screens and views.
 */
public class UiUtils {

    public static void applyTheme(Activity activity) {
        // setTheme only affects views inflated afterwards, so call this before the activity sets
        // its content view.
        activity.setTheme(R.style.AppTheme);
    }

    public static void styleNavigationView(NavigationView navigationView) {
        navigationView.setBackgroundColor(ContextCompat.getColor(navigationView.getContext(), R.color.white));
    }

    /**
     * Shows the home screen in the main screen's container, once.
     */
    public static void handlePermissionsGranted(Activity activity) {
        // The cast needs a FragmentActivity, such as an AppCompatActivity, and the activity's
        // layout must contain R.id.container.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fm.findFragmentById(R.id.container) == null) {
            // commitNow applies the change at once, so a second call right after finds the
            // fragment and adds nothing; with a plain commit, the lookup above could still return
            // null.
            fm.beginTransaction().replace(R.id.container, new HomeFragment()).commitNow();
        }
    }

    public static void setupView(View view) {
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
    }

    /** The home bubbles' colours, one per entry of the actions array. */
    public static TypedArray getBubbleColors(Resources resources) {
        // The caller has to recycle the returned TypedArray after reading the colours.
        return resources.obtainTypedArray(R.array.bubble_colors);
    }

    public static void setupProgressBar(ProgressBar progressBar) {
        // With a maximum of 100, the progress values set on the bar read as percentages.
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(progressBar.getContext(), R.color.colorAccent)));
    }

    public static void applyIndicatorStyle(View indicator) {
        indicator.setBackgroundColor(ContextCompat.getColor(indicator.getContext(), R.color.colorPrimary));
    }

    /** Scientific names are set in italics. */
    public static void applyTextStyle(TextView textView) {
        // Passing the current typeface keeps its family and only adds italics.
        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
    }

    public static void applyCoordinatorStyle(View coordinatorLayout) {
        // Gives the coordinator the same white background as any other view set up here.
        setupView(coordinatorLayout);
    }
}
