/*
 * Shows the rows of history_table as cards with a name, a date and an optional stored photo, each
 * added at the top of a container. The user can delete one card, clear all of them through an
 * options-menu dialog, or open a card's detail fragment. onCreateView must run first, because it
 * sets the static container and emptyView used by loading, the delete handlers and the static
 * dialog. loadHistory runs from onResume while loaded is false, and it creates the static helper
 * that later deletions reopen and close around each write.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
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

import app.tallera.HistoryDbHelper;

import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

/**
 * A fragment representing a list of History.
 */
public class HistoryFragment extends Fragment {

    /**
     * These are static so ClearHistoryDialog, a static class, can reach them. Only loadHistory
     * creates the helper.
     */
    private static HistoryDbHelper dbHelper;
    private static SQLiteDatabase db;
    private boolean loaded = false;
    private View rootView;
    private static ViewGroup container;
    public Context context;
    private static TextView emptyView;

    /**
     * Unlike favorites, each row keeps its own id for deletion, while resid serves as both the
     * shown title and the key for name lookups.
     */
    private void addHistoryItem(String id, String resline, String date, byte[] photoBlob) {
        container = rootView.findViewById(R.id.container);
        ViewGroup newMenuRow = null;
        newMenuRow = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_item_list_raw_his, container, false);
        TextView textM = newMenuRow.findViewById(R.id.menu);
        textM.setText(resline);
        TextView textD = newMenuRow.findViewById(R.id.menu_date);
        textD.setText(date);
        String resid = resline;
        bindItemView(newMenuRow, id, resid, photoBlob);
    }

    private void bindItemView(ViewGroup itemView, String id, String resline, byte[] photoBlob) {
        TextView textViewLocaLang = itemView.findViewById(R.id.menu_lang_nat);
        // Translations come first: the first comma-separated entry becomes the native name, so
        // "Red ant, Fire ant" shows "Red ant". Otherwise the first semicolon-separated database
        // name is shown if it is non-empty, and with no name the view is emptied. No subtitle is
        // set here.
        CharSequence natName = InsectIdent.translations.get(resline);
        if (natName != null) {
            String[] natList = natName.toString().split(",");
            String name = natList[0];
            textViewLocaLang.setText(name);
        }
        else {
            natName = InsectIdent.database.getEnglishName(resline);
            if (natName != null) {
                String[] natList = natName.toString().split(";");
                if (natList[0] != null && !natList[0].isEmpty()) {
                    String name = natList[0];
                    textViewLocaLang.setText(name);
                }
            }
            else {
                natName = "";
                textViewLocaLang.setText(natName);
            }
        }

        // Without a stored photo, the row keeps the image from its layout.
        if (photoBlob != null) {
            Matrix matrix = new Matrix();
            // Stored photos are turned 90 degrees before display, so a 640x480 blob shows as
            // 480x640. The decoded source is recycled once the rotated copy exists.
            matrix.postRotate(90);
            Bitmap orPhoto = BitmapFactory.decodeByteArray(photoBlob,
                    0, photoBlob.length);
            Bitmap photoImage = Bitmap.createBitmap(orPhoto, 0, 0, orPhoto.getWidth(), orPhoto.getHeight(),
                    matrix, true);
            orPhoto.recycle();
            ImageView menu_image = itemView.findViewById(R.id.menu_image);
            menu_image.setImageBitmap(photoImage);
        }

        // The card leaves the screen first, and the empty view appears once the last card is gone.
        itemView.findViewById(R.id.delete_button_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove the item view from the container
                container.removeView(itemView);
                if (container.getChildCount() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                }
                // loadHistory closed the helper, so the database is reopened here and closed
                // again. The delete removes only this row, by its id.
                db = dbHelper.getWritableDatabase();
                db.delete("history_table", "id = ?", new String[]{id});
                dbHelper.close();
                // Refresh fragment to update the cursor
                Fragment refreshHistoryFragment = getFragmentManager().findFragmentById(R.id.root_his);
                // onResume on the found fragment loads nothing while loaded is true, so removing
                // the card is the whole on-screen update.
                if (refreshHistoryFragment != null)
                    refreshHistoryFragment.onResume();
            }
        });
        // A method reference to onCardClick, so the clicked card view, not the whole row, reaches
        // openDetail.
        itemView.findViewById(R.id.cardview_his).setOnClickListener(this::onCardClick);
        // Index 0 puts each new card on top, so the name DESC query ends up shown in ascending
        // order: cursor rows B then A show A above B.
        container.addView(itemView, 0);
    }

    private void onCardClick(View v){
        openDetail(v);
    }

    private void loadHistory(){
        Cursor cursor;
        // Each load replaces the static helper, and the query reads all columns ordered by name
        // descending.
        dbHelper = new HistoryDbHelper(context);
        db = dbHelper.getWritableDatabase();
        cursor = db.query("history_table", null, null, null, null, null, "name DESC");

        // With an empty table, nothing is added and emptyView keeps the visibility set in its
        // layout.
        if (cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex("id");
            int residColIndex = cursor.getColumnIndex("resid");
            int dateColIndex = cursor.getColumnIndex("date");
            int latitudeColIndex = cursor.getColumnIndex("latitude");
            int longitudeColIndex = cursor.getColumnIndex("longitude");
            int photoColIndex = cursor.getColumnIndex("photo");
            do {
                String resid = cursor.getString(residColIndex);
                String date = cursor.getString(dateColIndex);
                double latitude = cursor.getDouble(latitudeColIndex);
                double longitude = cursor.getDouble(longitudeColIndex);
                byte[] photoBlob = cursor.getBlob(photoColIndex);
                // The id is read as text because the delete handler passes it as a string
                // selection argument.
                addHistoryItem(cursor.getString(idColIndex), resid, date, photoBlob);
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
            DialogFragment newFragment = new ClearHistoryDialog();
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
            loadHistory();
        }
    }

    /**
     * Confirmation dialog for deleting all history. The positive button empties the table and the
     * container and shows the empty view; the negative button only closes the dialog.
     */
    public static class ClearHistoryDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.clear_title)
                    .setPositiveButton(
                            R.string.clear_positive, (dialog, id) -> {
                                dialog.cancel();
                                // Reopens the database through the static helper left by
                                // loadHistory, so a load must have run in this process.
                                db = dbHelper.getWritableDatabase();
                                Log.d("HistoryFragment", "--- Clear history_table: ---");
                                // удаляем все записи
                                int clearCount = db.delete("history_table", null, null);
                                Log.d("HistoryFragment", "deleted rows count = " + clearCount);
                                dbHelper.close();
                                container.removeAllViews();
                                emptyView.setVisibility(View.VISIBLE);
                                // Refresh fragment to update the cursor
                                Fragment refreshHistoryFragment = getFragmentManager().findFragmentById(R.id.root_his);
                                if (refreshHistoryFragment != null)
                                    refreshHistoryFragment.onResume();
                            }
                    )
                    .setNegativeButton(R.string.clear_negative, (dialog, id) -> dialog.cancel());
            return builder.create();
        }
    }

    /**
     * Navigate to detail fragment to show details of the detected insect
     */
    public void openDetail(View itemView) {
        // The key "name;native name" is both the fragment tag and the back-stack entry name, so
        // Back returns to this list.
        final String insectInfo = readItemKey(itemView, true);
        // Create a transaction to perform fragment operations
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // An empty tab makes the factory read the R.id.menu text inside the clicked card.
        fragmentTransaction.replace(R.id.root_his,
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
        // The layout is inflated unattached; the fragment manager adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // A new view holds no rows yet, so the next resume loads them.
        loaded = false;
        // container and emptyView are static, so each new view replaces the references the dialog uses.
        HistoryFragment.container = rootView.findViewById(R.id.container);
        emptyView = rootView.findViewById(R.id.empty);
        return rootView;
    }
}
