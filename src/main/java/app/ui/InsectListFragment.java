/*
 * Lists the insects whose ids the database's getNames returns and filters them as the user types
 * in a search field. onViewCreated calls loadData, which fills three parallel lists (display
 * names, placeholder drawables, image URLs) aligned with the ids, then wraps them into four
 * parallel lists of TextValue and IconItem and hands them to ResultsAdapter, which keeps its own
 * copies. Each change to the query makes onQueryTextChange filter the full lists by prefix and
 * pass the result to the adapter, which removes, inserts and moves rows to match. A single tap,
 * recognised by RecyclerTouchListener, adds a detail fragment on the back stack. Index i in every
 * parallel list must refer to the same insect.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

import java.util.ArrayList;
import java.util.List;

import app.model.IconItem;
import app.model.TextValue;

public class InsectListFragment extends Fragment implements SearchView.OnQueryTextListener {
    private Context context;
    private Resources resources;
    private RecyclerView recyclerView;
    private ResultsAdapter adapter;
    /**
     * The fragment's lists always hold the full, unfiltered data; filtering reads them and never
     * changes them.
     */
    private List<String> insectIds;
    private List<String> displayNames;
    private List<String> imageUrls;
    private List<Integer> imageResIds;
    /**
     * Parallel to imageUrlItems, nameItems and icons: items holds the ids, nameItems the display
     * names, imageUrlItems the URLs and icons the fallback drawables.
     */
    private List<TextValue> items;
    private List<TextValue> imageUrlItems;
    private List<TextValue> nameItems;
    private List<IconItem> icons;

    /**
     * The fragment tag and back-stack name are the row's "name;native name" text from
     * readMenuText.
     */
    private void openDetail(final View view) {
        String detailTitle = readMenuText(view, true);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // add, not replace, keeps the list fragment in the container beneath the detail view.
        transaction.add(R.id.container, InsectIdent.detailFragmentFactory.createDetailFragment(view, ""), detailTitle);
        transaction.addToBackStack(detailTitle);
        transaction.commit();
    }

    /**
     * Appends exactly one entry per id to displayNames, imageResIds and imageUrls, keeping
     * them the same length and order as the ids. The lists must already exist (see loadData).
     */
    private void fillNames(List<String> ids) {
        String[] names;
        for (int i = 0; i < ids.size(); i++) {
            String insectId = ids.get(i);

            String translations = InsectIdent.translations.get(insectId);
            // E.g. the translation "Honey bee,Bee" gives "Honey bee"; the English names "Western
            // honey bee;Bee" give the title string, a space and "Western honey bee"; with neither,
            // the title is joined to "Unknown" with no space.
            if (translations != null) {
                names = translations.split(",");
                displayNames.add(names[0]);
            } else {
                String synonyms = InsectIdent.database.getEnglishName(insectId);
                if (synonyms != null) {
                    names = synonyms.split(";");
                    displayNames.add(context.getString(R.string.english_name_title) + " " + names[0]);
                } else {
                    displayNames.add(context.getString(R.string.english_name_title) + "Unknown");
                }
            }

            // Every row gets the same placeholder, which bind shows whenever its URL is null or
            // empty.
            imageResIds.add(R.drawable.no_image);
            imageUrls.add(InsectIdent.database.getImageUrl(insectId));
        }
    }

    /**
     * Works on copies of the lists it is given, so removals, insertions and moves during filtering
     * leave the fragment's full lists untouched.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultViewHolder> {
        private final List<TextValue> imageUrlItems;
        private final List<TextValue> items;
        private final List<TextValue> nameItems;
        private final List<IconItem> icons;

        public class ResultViewHolder extends RecyclerView.ViewHolder {
            final CardView cardView;
            final TextView nameText;
            final TextView langText;
            final ImageView imageView;

            ResultViewHolder(View view) {
                super(view);
                this.cardView = view.findViewById(R.id.cardview);

                this.nameText = view.findViewById(R.id.menu);
                this.langText = view.findViewById(R.id.menu_lang_nat);
                this.imageView = view.findViewById(R.id.menu_image);
            }

            /**
             * A non-empty image URL is loaded; otherwise the icon's drawable resource is shown.
             */
            public void bind(TextValue item, TextValue imageUrl, TextValue name, IconItem icon) {
                // The upper text shows the id and the lower one the display name built in
                // fillNames.
                this.nameText.setText(item.getValue());
                this.langText.setText(name.getValue());
                String url = imageUrl.getValue();

                if (url != null && !url.isEmpty()){
                    Glide.with(context).load(Uri.parse(url)).into(imageView);
                }else{
                    this.imageView.setImageResource(icon.getResId());
                }
            }
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            // The same position indexes all four lists, so they must stay the same length and
            // aligned.
            holder.bind(items.get(position), imageUrlItems.get(position), nameItems.get(position), icons.get(position));
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.fragment_item_list_raw, parent, false);
            return new ResultViewHolder(view);
        }

        /**
         * Remove a RecyclerView item containing a specified Data object
         *
         * @param position The item to remove
         * @return The removed item
         */
        TextValue removeAt(int position) {
            // Removes the same index from all four lists so they stay aligned, then tells the
            // RecyclerView to animate one removal.
            TextValue item = this.items.remove(position);
            this.imageUrlItems.remove(position);
            this.nameItems.remove(position);
            this.icons.remove(position);
            notifyItemRemoved(position);
            return item;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        void insertItem(int position, TextValue newItem, TextValue imageUrl, TextValue name, IconItem icon) {
            // Inserts into all four lists at the same index before notifying, keeping them
            // aligned.
            this.items.add(position, newItem);
            this.imageUrlItems.add(position, imageUrl);
            this.nameItems.add(position, name);
            this.icons.add(position, icon);
            notifyItemInserted(position);
        }

        /**
         * Set items
         *
         * @param models a list of Data objects
         */
        void updateItems(List<TextValue> models, List<TextValue> imageUrls, List<TextValue> names, List<IconItem> itemsIcons) {
            // The order matters: removal first leaves only rows that will stay, so insertion
            // positions line up with the new list, and the final moves fix any rows still out of
            // order. E.g. current [A, B, C] and new [A, C]: B is removed, nothing is inserted, and
            // nothing moves.
            removeMissingItems(models, imageUrls, names);
            insertMissing(models, imageUrls, names, itemsIcons);
            moveMovedItems(models, imageUrls, names, itemsIcons);
        }

        private void insertMissing(List<TextValue> models, List<TextValue> imageUrls, List<TextValue> names, List<IconItem> itemsIcons) {
            // 2. insert items that are not present
            int count = models.size();
            // E.g. current [A, C] and new [A, B, C]: at position 1, B is absent and is inserted
            // there, giving [A, B, C].
            for (int toPosition = 0; toPosition < count; toPosition++) {
                TextValue item = models.get(toPosition);
                TextValue imageUrl = imageUrls.get(toPosition);
                TextValue name = names.get(toPosition);
                IconItem icon = itemsIcons.get(toPosition);
                // A row is inserted when any one of its id, URL or name is absent from the
                // adapter's lists; contains relies on the equals of TextValue.
                if (!this.items.contains(item) || !this.imageUrlItems.contains(imageUrl) || !this.nameItems.contains(name)) {
                    insertItem(toPosition, item, imageUrl, name, icon);
                }
            }
        }

        private void moveMovedItems(List<TextValue> models, List<TextValue> imageUrls, List<TextValue> names, List<IconItem> itemsIcons) {
            // 3. move items that changed their position
            for (int toPosition = models.size() - 1; toPosition >= 0; toPosition--) {
                TextValue item = models.get(toPosition);
                TextValue imageUrl = imageUrls.get(toPosition);
                TextValue name = names.get(toPosition);
                IconItem icon = itemsIcons.get(toPosition);
                int fromPosition = this.items.indexOf(item);
                int fromImageUrlPosition = this.imageUrlItems.indexOf(imageUrl);
                int fromNamePosition = this.nameItems.indexOf(name);
                int fromIconPosition = this.icons.indexOf(icon);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, fromImageUrlPosition, fromNamePosition, fromIconPosition, toPosition);
                }
            }
        }

        private void removeMissingItems(List<TextValue> models, List<TextValue> imageUrls, List<TextValue> names) {
            // 1. Remove items that are now not present in the new list
            for (int position = this.items.size() - 1; position >= 0; position--) {
                TextValue item = this.items.get(position);
                TextValue imageUrl = this.imageUrlItems.get(position);
                TextValue name = this.nameItems.get(position);
                // A row is removed only when its id, URL and name are all absent from the new
                // lists.
                if (!models.contains(item) && !imageUrls.contains(imageUrl) && !names.contains(name)) {
                    removeAt(position);
                }
            }
        }

        /**
         * Moves the entries of each list to toPosition and notifies the RecyclerView.
         *
         * @param fromPosition The index of the item to move.
         * @param toPosition   The index of the item to insert the item before.
         */
        void moveItem(int fromPosition, int fromImageUrlPosition, int fromNamePosition, int fromIconPosition, int toPosition) {
            // MOVE THE ITEM
            final TextValue model = this.items.remove(fromPosition);
            // Each list removes at its own found index, and then all four receive the entry at
            // toPosition.
            final TextValue imageUrlModel = this.imageUrlItems.remove(fromImageUrlPosition);
            final TextValue nameModel = this.nameItems.remove(fromNamePosition);
            final IconItem iconModel = this.icons.remove(fromIconPosition);
            // INSERT THE ITEM
            this.items.add(toPosition, model);
            this.imageUrlItems.add(toPosition, imageUrlModel);
            this.nameItems.add(toPosition, nameModel);
            this.icons.add(toPosition, iconModel);
            // One row moved, so one move is reported.
            notifyItemMoved(fromPosition, toPosition);
        }

        ResultsAdapter(List<TextValue> items, List<TextValue> imageUrls, List<TextValue> names, List<IconItem> imageIcons) {
            // Shallow copies: the lists are new, but the TextValue and IconItem objects are shared
            // with the fragment.
            this.items = new ArrayList<>(items);
            this.imageUrlItems = new ArrayList<>(imageUrls);
            this.nameItems = new ArrayList<>(names);
            this.icons = new ArrayList<>(imageIcons);
        }
    }

    /**
     * Builds "name;native name" from a row's text views. With withNativeName false, the result ends
     * in ";".
     */
    private String readMenuText(View view, boolean withNativeName) {

        // The view is a row inflated from fragment_item_list_raw
        CharSequence menuItem = ((TextView) view.findViewById(R.id.menu)).getText();
        TextView nativeNameView = view.findViewById(R.id.menu_lang_nat);
        CharSequence nativeName = "";
        if (withNativeName) {
            nativeName = nativeNameView.getText();
        }
        return menuItem.toString() + ";" + nativeName.toString();
    }

    /**
     * TouchListener gère le click et l'UP, utile dans ce cas
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        // Click listener
        private OnItemClickListener listener;

        // Interface pour le click
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        // Ajoute un GestureDetector pour repérer le tap
        GestureDetector gestureDetector;

        RecyclerTouchListener(Context context, final OnItemClickListener listener) {
            this.listener = listener;
            // Because onSingleTapUp returns true, the detector reports true for the release of a
            // single tap, and that is the only event that fires a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Trouve la vue cliquée
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Si la view peut être retrouvée, on y applique le detecteur
            // SingleTap
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // Comme le motion event est ici (Intercept), on peut
                // récupérer la position
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
                // Et retourner true ici pour intercepter l'événement
                return true;
            }

            // Comme on retourne false, le touchEvent ne sera pas déclenché
            return false;
        }

        /**
         * Taps are consumed during interception, so no touch stream reaches these methods for
         * handling.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Creates the three lists before fillNames appends to them; each call replaces them and
     * re-reads every id from the database.
     */
    private void loadData() {
        imageUrls = new ArrayList<>();
        displayNames = new ArrayList<>();
        imageResIds = new ArrayList<>();
        insectIds = InsectIdent.database.getNames();
        // Will add names to display names.
        fillNames(insectIds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The search item is only acknowledged here; searching is driven by the SearchView
        // listener set in onCreateOptionsMenu.
        if (id == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loads data then fill the widget

        loadData();

        // loadData must run first: the four loops below wrap ids, URLs, names and drawables in the
        // same order, which keeps the alignment that fillNames built.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        items = new ArrayList<>();
        imageUrlItems = new ArrayList<>();
        nameItems = new ArrayList<>();
        icons = new ArrayList<>();
        for (String name : insectIds) {
            items.add(new TextValue(name));
        }
        for (String name : imageUrls) {
            imageUrlItems.add(new TextValue(name));
        }
        for (String name : displayNames) {
            nameItems.add(new TextValue(name));
        }
        for(Integer ico: imageResIds){
            icons.add(new IconItem(ico));
        }
        // The adapter copies these lists, so later filtering always starts from the complete data
        // held in the fields.
        adapter = new ResultsAdapter(items, imageUrlItems, nameItems, icons);

        // ITEM CLICK
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The detail screen is chosen from the tapped row's view; the position is not
                // used.
                openDetail(view);
            }
        }));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keeps the rows whose id, URL or display name starts with the query, ignoring case, and
     * appends them to the four output lists in their original order. E.g. the query "Ap" becomes
     * "ap" and matches the id "Apis mellifera". Display names from the database carry the
     * English-name title as a prefix, so the query must begin with that title to match on them.
     */
    private void filterItems(List<TextValue> itemsList, List<TextValue> imageUrlItemsList, List<TextValue> nameItemsList, List<IconItem> iconList,
                             List<TextValue> items, List<TextValue> imageUrlItems, List<TextValue> nameItems, List<IconItem> icons, String newText) {

        newText = newText.toLowerCase();
        int i = 0;
        for (TextValue textItem : items) {
            String itemStr = textItem.getValue().toLowerCase();
            TextValue imageUrlItem = imageUrlItems.get(i);
            String imageUrlStr = "";
            // A null image URL is treated as an empty string, which only the empty query matches.
            if (imageUrlItem != null && imageUrlItem.getValue() != null) {
                imageUrlStr = imageUrlItem.getValue().toLowerCase();
            }
            // Every value in nameItems must be non-null.
            String nameStr = nameItems.get(i).getValue().toLowerCase();
            // An empty query matches every row, because any string starts with "", which restores
            // the full list.
            if (itemStr.startsWith(newText) || imageUrlStr.startsWith(newText) || nameStr.startsWith(newText)) {
                itemsList.add(textItem);
                imageUrlItemsList.add(imageUrlItem);
                nameItemsList.add(nameItems.get(i));
                iconList.add(icons.get(i));
            }
            i++;
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Fresh lists on every change, so each query is matched against the full data and not
        // against the previous result.
        ArrayList<TextValue> itemsFiltrees = new ArrayList<>();
        ArrayList<TextValue> imageUrlsFiltrees = new ArrayList<>();
        ArrayList<TextValue> namesFiltrees = new ArrayList<>();
        ArrayList<IconItem> iconsFiltrees = new ArrayList<>();

        filterItems(itemsFiltrees, imageUrlsFiltrees, namesFiltrees, iconsFiltrees,
                items, imageUrlItems, nameItems, icons, newText);

        adapter.updateItems(itemsFiltrees, imageUrlsFiltrees, namesFiltrees, iconsFiltrees);
        // Make sure we can see it
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its default action on submit.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_wiki, menu);
        // Get the search menu item.
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Get the SearchView
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_hint));
        // Query changes reach onQueryTextChange, which needs the adapter and the field lists that
        // onViewCreated sets up.
        searchView.setOnQueryTextListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is never invoked and no search field appears.
        setHasOptionsMenu(true);
        // Stored for the adapter's inflater, Glide and the strings used by fillNames.
        this.context = getActivity();
        this.resources = getResources();

        View fragmentRoot = inflater.inflate(R.layout.fragment_item_list_view, container, false);
        // Kept in a field because onViewCreated, which runs after this method, sets its layout
        // manager, touch listener and adapter.
        recyclerView = fragmentRoot.findViewById(R.id.recyclerView);
        return fragmentRoot;
    }
}
