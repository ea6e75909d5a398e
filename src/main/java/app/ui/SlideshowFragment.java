/*
 * Shows picture URIs full screen as a swipeable pager, built from the "images" string array and
 * opened at the "position" int. Both come from the fragment's arguments, which newInstance does
 * not set, so the caller must set them before the fragment creates its view. Each page is a plain
 * ImageView made on demand and removed when the pager drops it.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.melnerex.insectident.R;

/**
 * Full-screen pager of the pictures in the "images" argument, opened at the "position" argument.
 */
public class SlideshowFragment extends DialogFragment {

    public static SlideshowFragment newInstance() {
        return new SlideshowFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme with no title bar, set in onCreate so the dialog uses it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slideshow, container, false);
        // requireArguments throws IllegalStateException when no arguments were set.
        final String[] images = requireArguments().getStringArray("images");
        ViewPager viewPager = root.findViewById(R.id.slideshow_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per array entry.
                return images.length;
            }

            @Override
            public Object instantiateItem(ViewGroup pager, int position) {
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // An empty entry shows the no_image placeholder instead of handing Glide an empty
                // URI.
                if (images[position].isEmpty()) {
                    view.setImageResource(R.drawable.no_image);
                } else {
                    Glide.with(view).load(Uri.parse(images[position])).into(view);
                }
                // The adapter must add the page to the pager itself; returning the view alone
                // would leave the page blank.
                pager.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup pager, int position, Object object) {
                // Removes the view added in instantiateItem so pages scrolled out of range are
                // freed.
                pager.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity is the
                // right test.
                return view == object;
            }
        });
        // false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(requireArguments().getInt("position"), false);
        return root;
    }
}
