/*
 * Shows the rows of favorite_table as inflated cards, each added at the top of a container. The
 * user can delete one card, clear all of them through an options-menu dialog, or open a card's
 * detail fragment. onCreateView must run first, because it sets the static container and emptyView
 * that loading, the delete handlers and the static dialog all use. loadFavorites runs from
 * onResume while loaded is false, and it creates the shared static helper that later deletions
 * reopen and close around each write.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.tallera.FavoritesDbHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

/**
 * A fragment representing a list of Favorite.
 */
public class FavoriteFragment extends Fragment {

    /**
     * These are static so the static ClearFavoriteDialog can reach them. dbHelper is created only
     * in loadFavorites, so the delete and clear handlers depend on a load having run first.
     */
    private static SQLiteDatabase db;
    private static FavoritesDbHelper dbHelper;

    public View rootView;
    public Context context;
    private Resources resources;
    private String packageName;
    private boolean loaded = false;
    public static ViewGroup container;
    public static TextView emptyView;


    /**
     * Each favorite's resid serves both as the shown title and as the key for names, thumbnail and
     * deletion. The row is inflated unattached, and bindItemView adds it.
     */
    private void addFavoriteItem(String resline) {
        container = rootView.findViewById(R.id.container);
        ViewGroup newMenuRow = null;
        newMenuRow = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_item_list_raw_fav, container, false);
        TextView textM = newMenuRow.findViewById(R.id.menu);
        textM.setText(resline);
        String resid = resline;
        bindItemView(newMenuRow, resid, resid);
    }

    private void bindItemView(ViewGroup itemView, String _resid, String resline) {
        TextView textViewSubtitle = itemView.findViewById(R.id.menu_sub);
        TextView textViewLocaLang = itemView.findViewById(R.id.menu_lang_nat);
        // Translations take priority over the database. The first comma-separated entry becomes
        // the native name and the whole translation becomes the subtitle, so "Red ant, Fire ant"
        // shows "Red ant".
        CharSequence natName = InsectIdent.translations.get(resline);
        if (natName != null) {
            String[] natList = natName.toString().split(",");
            String name = natList[0];
            textViewLocaLang.setText(name);
        }
        else {
            // Database names are semicolon-separated. The first entry is shown if it is non-empty,
            // and the subtitle becomes the synonym label followed by the whole list. With no name
            // at all, both views are emptied.
            natName = InsectIdent.database.getEnglishName(_resid);
            if (natName != null) {
                String[] natList = natName.toString().split(";");
                if (natList[0] != null && !natList[0].isEmpty()) {
                    String name = natList[0];
                    textViewLocaLang.setText(name);
                }
                natName = TextUtils.concat(getText(R.string.insect_sinonim), natName);
            }
            else {
                natName = "";
                textViewLocaLang.setText(natName);
            }
        }
        textViewSubtitle.setText(natName);

        String thumbName = null;
        thumbName = InsectIdent.database.getImageUrl(_resid);

        ImageView menu_image = itemView.findViewById(R.id.menu_image);
        RequestBuilder<Drawable> drawableRequestBuilder = null;

        // A stored image URL is loaded through Glide; without one, the no_image drawable is shown.
        if (thumbName != null) {
            drawableRequestBuilder = Glide.with(context).load(Uri.parse(thumbName));

        }
        else {
            drawableRequestBuilder = Glide.with(context).load(getResources().getDrawable(R.drawable.no_image));
        }
        drawableRequestBuilder.into(menu_image);

        // The card leaves the screen first, and the empty view appears once the last card is gone.
        // Then every row with this resid is deleted. The onResume call that follows loads nothing
        // while loaded is true.
        itemView.findViewById(R.id.delete_button_layout).setOnClickListener(v -> {
            // Remove the item view from the container
            container.removeView(itemView);
            if (container.getChildCount() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }
            db = dbHelper.getWritableDatabase();
            db.delete("favorite_table", "resid = ?", new String[]{String.valueOf(_resid)});
            dbHelper.close();
            // Refresh fragment to update the cursor
            Fragment refreshFavoriteFragment = getFragmentManager().findFragmentById(R.id.root_fav);
            if (refreshFavoriteFragment != null)
                refreshFavoriteFragment.onResume();
        });
        itemView.findViewById(R.id.cardview_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(view);
            }
        });
        // Index 0 puts each new card on top, so the name DESC query ends up shown in ascending
        // order: cursor rows B then A show A above B.
        container.addView(itemView, 0);
    }

    private void loadFavorites(){
        Cursor cursor;
        // Each load replaces the static helper, and the query reads all columns ordered by name
        // descending.
        dbHelper = new FavoritesDbHelper(context);
        db = dbHelper.getWritableDatabase();
        cursor = db.query("favorite_table", null, null, null, null, null, "name DESC");

        // With an empty table, nothing is added and emptyView keeps the visibility set in its
        // layout.
        if (cursor.moveToFirst()) {
            int residColIndex = cursor.getColumnIndex("resid");

            do {
                String resid = cursor.getString(residColIndex);
                addFavoriteItem(resid);
            } while (cursor.moveToNext());
            if (container.getChildCount() != 0){
                emptyView.setVisibility(View.GONE);
            }
        }
        cursor.close();
        dbHelper.close();
        // Once loaded is set, later calls skip loading, so each view gets its rows only once
        // and deletions edit the views directly.
        loaded = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the clear action opens the confirmation dialog; other items go to the superclass.
        if (id == R.id.action_clear) {
            FragmentManager fragmentManager = getFragmentManager();
            DialogFragment newFragment = new ClearFavoriteDialog();
            newFragment.show(fragmentManager, "ClearDialogFragment");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume = show, Pause = layout disappears, Destroy = leaves the activity
        // Create = when the fragment is invoked,  Start = when loaded into the Activity UI
        if(!loaded){
            loadFavorites();
        }
    }

    /**
     * Confirmation dialog for deleting every favorite. The positive button empties the table and
     * the container and shows the empty view; the negative button only closes the dialog.
     */
    public static class ClearFavoriteDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.clear_title)
                    .setPositiveButton(
                            R.string.clear_positive, (dialog, id) -> {
                                dialog.cancel();
                                // Reopens the database through the static helper left by
                                // loadFavorites, so a load must have run in this process.
                                db = dbHelper.getWritableDatabase();
                                Log.d("FavoriteFragment", "--- Clear favorite_table: ---");
                                // удаляем все записи
                                int clearCount = db.delete("favorite_table", null, null);
                                Log.d("FavoriteFragment", "deleted rows count = " + clearCount);
                                dbHelper.close();
                                container.removeAllViews();
                                emptyView.setVisibility(View.VISIBLE);
                                // Refresh fragment to update the cursor
                                Fragment refreshFavoriteFragment = getFragmentManager().findFragmentById(R.id.root_fav);
                                if (refreshFavoriteFragment != null)
                                    refreshFavoriteFragment.onResume();
                            }
                    )
                    .setNegativeButton( R.string.clear_negative, (dialog, id) -> dialog.cancel());
            return builder.create();
        }
    }

    /**
     * Navigate to detail fragment to show details of the detected insect
     */
    public void openDetail(View itemView) {
        // The key "name;native name" is used both as the fragment tag and as the back-stack entry
        // name, so Back returns to this list.
        final String insectInfo = readItemKey(itemView, true);
        // Create a transaction to perform fragment operations
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // An empty tab makes the factory read the R.id.menu text inside the clicked card.
        fragmentTransaction.replace(R.id.root_fav,
                InsectIdent.detailFragmentFactory.createDetailFragment(itemView, ""),
                insectInfo);
        fragmentTransaction.addToBackStack(insectInfo);

        fragmentTransaction.commit();
    }

    /**
     * Joins the row's name and, if asked, its native name with a semicolon, giving "Apis
     * mellifera;Honey bee", or "Apis mellifera;" when readInsectSubName is false.
     */
    public String readItemKey(View itemView, boolean readInsectSubName)
    {
        String resline;
        TextView textM = itemView.findViewById(R.id.menu);
        resline = textM.getText().toString();

        TextView textNativeName = itemView.findViewById(R.id.menu_lang_nat);
        String nativeName = "";
        if (readInsectSubName) {
            nativeName = textNativeName.getText().toString();
        }
        return resline + ";" + nativeName;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // setHasOptionsMenu above makes onCreateOptionsMenu add the clear action.
        context = getActivity();
        resources = getResources();
        packageName = context.getPackageName();
        // The layout is inflated unattached; the fragment manager adds the returned view to its
        // container.
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        // A new view holds no rows yet, so the next resume loads them.
        loaded = false;
        // container and emptyView are static, so each new view replaces the references the dialog uses.
        FavoriteFragment.container = rootView.findViewById(R.id.container);
        emptyView = rootView.findViewById(R.id.empty);
        return rootView;
    }
}
