/*
 * Shows the detail screen for one insect, built by newInstance from an id and an array of picture
 * URLs that onCreate reads back from the arguments. onCreateView fills the name, synonym,
 * classification and description views from InsectIdent's translation map and database, wires the
 * favourite button and builds the picture pager. onResume checks favorite_table for a row whose
 * resid equals the id and sets isFavorite and the button icon to match; each click then inserts or
 * deletes that row. Each favourite operation reopens and then closes the static helper. Scrolling
 * past a fixed offset hides the button.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tallera.FavoritesDbHelper;

import tools.UiUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;
import com.viewpagerindicator.CirclePageIndicator;

public class InsectDetailFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the id and picture URLs, so both survive fragment
     * recreation.
     */
    private static final String ARG_INSECT_ID = "ARG_INSECT_ID";
    private static final String ARG_PICARRAY = "ARG_PICARRAY";
    private String insectId;
    /**
     * Mirrors whether favorite_table holds a row for insectId; set by loadFavoriteState and
     * flipped by addFavorite and removeFavorite without re-reading the table.
     */
    private boolean isFavorite;
    private Context context;
    private Resources resources;
    private FloatingActionButton favoriteButton;
    private ParallaxScrollView scrollView;
    private String[] picUrls;
    /**
     * Static, so all instances share it; loadFavoriteState builds a new helper on every resume,
     * and addFavorite and removeFavorite rely on that having run.
     */
    private static FavoritesDbHelper dbHelper;
    private static SQLiteDatabase database;

    /**
     * Writes insectId into both the resid and name columns, then closes the helper, so every
     * favourite operation opens its own connection.
     */
    private void addFavorite() {
        ContentValues values = new ContentValues();
        database = dbHelper.getWritableDatabase();
        values.put("resid", insectId);
        values.put("name", insectId);
        database.insert("favorite_table", null, values);
        dbHelper.close();
        isFavorite = true;
    }

    private void removeFavorite() {
        database = dbHelper.getWritableDatabase();
        // Deletes every row whose resid matches, so repeated inserts for one id all disappear
        // together.
        database.delete("favorite_table", "resid = ?", new String[]{String.valueOf(this.insectId)});
        dbHelper.close();
        isFavorite = false;
    }

    private static String spacesToUnderscores(String input) {
        // Replaces only the space character, e.g. "Apis mellifera" becomes "Apis_mellifera" for
        // the article path.
        return input.replace(' ', '_');
    }

    private void onFavoriteClicked(final View view) {
        // Decides from the cached isFavorite flag; a filled heart icon marks a favourite and an
        // outlined one marks the rest.
        if (!isFavorite) {
            addFavorite();
            favoriteButton.setImageResource(R.drawable.ic_favorite_white_48dp);
        } else {
            removeFavorite();
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_48dp);
        }
    }

    private void updateFabVisibility() {
        // The threshold is 200 pixels of vertical scroll: at 250 the button hides, at 150 it shows
        // again; the scroll listener calls this on every change.
        if (scrollView.getScrollY() > 200) {
            favoriteButton.hide();
        } else {
            favoriteButton.show();
        }
    }

    private void openWikipedia(final View fragmentRoot, final View button) {
        WebView webView = fragmentRoot.findViewById(R.id.wikipedia);
        // Loads the article into the WebView inside this layout, using the id with spaces turned
        // into underscores as the page name.
        webView.loadUrl("https://en.wikipedia.org/wiki/" + spacesToUnderscores(this.insectId));
    }

    static InsectDetailFragment newInstance(String insectId, String[] picUrls) {
        InsectDetailFragment fragment = new InsectDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INSECT_ID, insectId);
        args.putStringArray(ARG_PICARRAY, picUrls);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every resume, so changes made while the screen was away show up. It needs context
     * and favoriteButton, which onCreateView sets before the first resume.
     */
    private void loadFavoriteState() {

        isFavorite = false;

        //Open the database
        // The application context, so the static helper does not keep a closed activity.
        dbHelper = new FavoritesDbHelper(context.getApplicationContext());
        database = dbHelper.getWritableDatabase();
        // A null column list selects all columns; only whether any row exists matters.
        Cursor cursor = database.query("favorite_table", null, "resid = ?", new String[]{String.valueOf(this.insectId)}, null, null, null);

        // On vérifie si la requête nous renvoie un résultat, on se positionne sur ce premier élément
        if (cursor.moveToFirst()) {
            isFavorite = true;
            favoriteButton.setImageResource(R.drawable.ic_favorite_white_48dp);
        } else {
            isFavorite = false;
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_48dp);
        }
        // The cursor is closed before the helper, so no open cursor outlives the connection.
        cursor.close();
        dbHelper.close();
    }

    /**
     * Builds one ImageView per entry in picUrls, which must be non-null; getCount returns its
     * length.
     */
    private void setupImagePager(View fragmentRoot) {
        ViewPager viewPager = fragmentRoot.findViewById(R.id.view_pager);
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The cast matches instantiateItem, which returns the ImageView itself as the page
                // key.
                container.removeView((ImageView) object);
            }

            @Override
            public int getCount() {
                return picUrls.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = new ImageView(context);
                view.setPadding(0, 0, 0, 0);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // An empty URL shows the placeholder drawable; any other string is parsed as a URI
                // and loaded by Glide.
                if (picUrls[position].isEmpty()) {
                    view.setImageResource(R.drawable.no_image);
                } else {
                    Glide.with(context).load(Uri.parse(picUrls[position])).into(view);
                }
                view.setOnClickListener(v -> showSlideshow(position, v));
                container.addView(view, 0);
                return view;
            }

            // Hands the tapped position and the whole URL array to SlideshowFragment under the
            // keys "position" and "images" and shows it as a dialog with the custom enter and exit
            // animations.
            private void showSlideshow(int position, View view) {
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putStringArray("images", picUrls);

                FragmentManager fm = requireActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.next_enter, R.anim.next_exit, R.anim.pop_enter, R.anim.pop_exit);
                SlideshowFragment dialogFragment = SlideshowFragment.newInstance();
                dialogFragment.setArguments(args);
                dialogFragment.show(ft, "slideshow");
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the view as its own
                // key.
                return view == object;
            }
        };
        // All three callbacks are empty, so page changes trigger nothing here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setAdapter(pagerAdapter);

        CirclePageIndicator indicator = fragmentRoot.findViewById(R.id.indicator);
        UiUtils.applyIndicatorStyle(indicator);

        // The indicator is attached only when there are at least two pictures; with zero or one it
        // stays unbound.
        if (picUrls.length > 1) indicator.setViewPager(viewPager);
    }

    /**
     * The name source is chosen in order: a comma-separated translation list first, then the
     * database's semicolon-separated English names. E.g. the translation "Honey bee,Bee" gives the
     * name "Honey bee", and the synonym view shows the label followed by the whole list.
     */
    private void bindInsectInfo(View fragmentRoot) {
        TextView textLatin = fragmentRoot.findViewById(R.id.text_lang_nat);
        UiUtils.applyTextStyle(textLatin);
        textLatin.setText(insectId);

        TextView textName = fragmentRoot.findViewById(R.id.text_name);
        TextView textSynonim = fragmentRoot.findViewById(R.id.text_sinonim);

        String translations = InsectIdent.translations.get(insectId);
        if (translations != null) {
            String[] names = translations.split(",");
            textName.setText(names[0]);
            CharSequence text = TextUtils.concat(getText(R.string.insect_sinonim), translations);
            textSynonim.setText(text);
        } else {

            String synonyms = InsectIdent.database.getEnglishName(this.insectId);
            String[] synonymsArray = null;
            if (synonyms == null) {
                textName.setText("");
                textSynonim.setText("");
            } else {
                synonymsArray = synonyms.split(";");
                String nameVal = synonymsArray[0];
                // Split never yields a null element, but an empty first entry, as in ";Bee",
                // leaves the name view unset.
                if ((nameVal != null) && !nameVal.isEmpty()) {
                    textName.setText(synonymsArray[0]);
                }
                CharSequence text = TextUtils.concat(getText(R.string.insect_sinonim), synonyms);
                textSynonim.setText(text);
            }
        }

        TextView textClass = fragmentRoot.findViewById(R.id.text_class);
        String classification = InsectIdent.database.getInfo(insectId);
        if ((classification != null) && !classification.isEmpty()) {
            textClass.setText(classification);
        }

        TextView textDesc = fragmentRoot.findViewById(R.id.text_descr);
        String description = InsectIdent.database.getDescription(insectId);
        // The literal text "null" is treated the same as a missing description.
        if ((description != null) && !description.isEmpty() && !description.equals("null")) {
            textDesc.setText(description);
        }
        // When the description, synonym and name views all hold empty text, the headings are
        // hidden and a Wikipedia button is shown instead; the classification view is not checked.
        if (textDesc.getText().equals("") && textSynonim.getText().equals("") && textName.getText().equals("")) {
            fragmentRoot.findViewById(R.id.text_class_bis).setVisibility(View.INVISIBLE);
            fragmentRoot.findViewById(R.id.text_descr_bis).setVisibility(View.INVISIBLE);
            // The name view then holds the wiki prompt string in place of a name.
            textName.setText(getString(R.string.wiki));
            Button wikiButton = fragmentRoot.findViewById(R.id.gotoWikipedia);
            wikiButton.setVisibility(View.VISIBLE);
            wikiButton.setOnClickListener(v -> openWikipedia(fragmentRoot, v));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadFavoriteState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // scrollView was assigned in onCreateView, which runs before this callback.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            updateFabVisibility();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, insectId and picUrls stay null.
        if (getArguments() != null) {
            this.insectId = getArguments().getString(ARG_INSECT_ID);
            this.picUrls = getArguments().getStringArray(ARG_PICARRAY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Kept as a field because the pager's ImageViews, Glide and the favourites helper all need
        // it.
        context = getActivity();
        resources = getResources();

        View fragmentRoot = inflater.inflate(R.layout.fragment_insect, container, false);

        CoordinatorLayout coordinatorLayout = fragmentRoot.findViewById(R.id.fragment_wiki);
        UiUtils.applyCoordinatorStyle(coordinatorLayout);

        // bindInsectInfo only reads text views, so it can run before the button and scroll view
        // are looked up.
        bindInsectInfo(fragmentRoot);

        favoriteButton = fragmentRoot.findViewById(R.id.fab);
        scrollView = fragmentRoot.findViewById(R.id.parallaxScrollView);
        favoriteButton.setOnClickListener(v -> onFavoriteClicked(v));

        setupImagePager(fragmentRoot);

        return fragmentRoot;
    }
}
