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

/**
 * Searchable list of all insects. Four index-aligned lists describe each row: entry i of every
 * list belongs to the same insect.
 */
public class InsectListFragment extends Fragment implements SearchView.OnQueryTextListener {
    private Context context;
    private Resources resources;
    private RecyclerView recyclerView;
    private ResultsAdapter adapter;
    private List<String> insectIds;
    private List<String> displayNames;
    private List<String> scientificNames;
    private List<Integer> imageResIds;
    private List<TextValue> items;
    private List<TextValue> scientificItems;
    private List<TextValue> nameItems;
    private List<IconItem> icons;

    /**
     * The fragment tag and back-stack name are the row's "name;latin" text from readMenuText.
     */
    private void openDetail(final View view) {
        String detailTitle = readMenuText(view, true);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.container, InsectIdent.detailFragmentFactory.createDetailFragment(view, ""), detailTitle);
        transaction.addToBackStack(detailTitle);
        transaction.commit();
    }

    /**
     * Appends exactly one entry per id to displayNames, imageResIds and scientificNames, keeping
     * them the same length and order as the ids. The lists must already exist (see loadData).
     */
    private void fillNames(List<String> insectIds1) {
        String[] names;
        for (int i = 0; i < insectIds1.size(); i++) {
            String insectId = insectIds1.get(i);

            String translations = InsectIdent.translations.get(insectId);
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

            // Every row starts with the placeholder; bind loads a picture only when a URI value is
            // present.
            imageResIds.add(R.drawable.no_image);
            String scientificName = InsectIdent.database.getImageUrl(insectId);
            scientificNames.add(scientificName);
        }
    }

    /**
     * Holds its own copies of four parallel lists. Every add, remove or move must touch all four
     * at the same index, or rows show mixed data.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultViewHolder> {
        private final List<TextValue> altNameItems;
        private final List<TextValue> items;
        private final List<TextValue> scientificItems;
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
             * A non-empty alt value is loaded as an image URI; otherwise the icon's drawable
             * resource is shown.
             */
            public void bind(TextValue item, TextValue altName, TextValue scientificName, IconItem icon) {
                this.nameText.setText(item.getValue());
                this.langText.setText(scientificName.getValue());
                String description = altName.getValue();

                if (description != null && !description.isEmpty()){
                    Glide.with(context).load(Uri.parse(description)).into(imageView);
                }else{
                    this.imageView.setImageResource(icon.getResId());
                }
            }
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            holder.bind(items.get(position), altNameItems.get(position), scientificItems.get(position), icons.get(position));
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            ResultViewHolder holder = null;
            View view = layoutInflater.inflate(R.layout.fragment_item_list_raw, parent, false);
            holder = new ResultViewHolder(view);
            return holder;
        }

        /**
         * Remove a RecyclerView item containing a specified Data object
         *
         * @param position The item to remove
         * @return The removed item
         */
        TextValue removeAt(int position) {
            // Removes at the same index from all four lists to keep them aligned.
            TextValue item = this.items.remove(position);
            this.altNameItems.remove(position);
            this.scientificItems.remove(position);
            this.icons.remove(position);
            notifyItemRemoved(position);
            return item;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        void insertItem(int position, TextValue newItem, TextValue altName, TextValue scientificName, IconItem icon) {
            this.items.add(position, newItem);
            this.altNameItems.add(position, altName);
            this.scientificItems.add(position, scientificName);
            this.icons.add(position, icon);
            notifyItemInserted(position);
        }

        /**
         * Set items
         *
         * @param models a list of Data objects
         */
        void updateItems(List<TextValue> models, List<TextValue> altNames, List<TextValue> scientificNames, List<IconItem> itemsIcons) {
            // Order matters: removals first, then insertions, then moves toward the target order,
            // each with its own change notification.
            removeMissingItems(models, altNames, scientificNames);
            insertMissing(models, altNames, scientificNames, itemsIcons);
            moveMovedItems(models, altNames, scientificNames, itemsIcons);
        }

        private void insertMissing(List<TextValue> models, List<TextValue> altNames, List<TextValue> scientificNames, List<IconItem> itemsIcons) {
            // 2. insert items that are not present
            int count = models.size();
            // Walks target positions upward, so an insert at toPosition lands after the entries
            // already placed before it.
            for (int toPosition = 0; toPosition < count; toPosition++) {
                TextValue item = models.get(toPosition);
                TextValue altName = altNames.get(toPosition);
                TextValue scientificName = scientificNames.get(toPosition);
                IconItem icon = itemsIcons.get(toPosition);
                // An entry is inserted when any of its three values is absent from the current
                // lists.
                if (!this.items.contains(item) || !this.altNameItems.contains(altName) || !this.scientificItems.contains(scientificName)) {
                    insertItem(toPosition, item, altName, scientificName, icon);
                }
            }
        }

        private void moveMovedItems(List<TextValue> models, List<TextValue> altNames, List<TextValue> scientificNames, List<IconItem> itemsIcons) {
            // 3. move items that changed their position
            for (int toPosition = models.size() - 1; toPosition >= 0; toPosition--) {
                TextValue item = models.get(toPosition);
                TextValue altName = altNames.get(toPosition);
                TextValue scientificName = scientificNames.get(toPosition);
                IconItem icon = itemsIcons.get(toPosition);
                int fromPosition = this.items.indexOf(item);
                int fromAltNamePosition = this.altNameItems.indexOf(altName);
                int fromScientificNamePosition = this.scientificItems.indexOf(scientificName);
                int fromIconPosition = this.icons.indexOf(icon);
                // indexOf returns -1 for absent entries, which are skipped; only entries present
                // and out of place are moved.
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, fromAltNamePosition, fromScientificNamePosition, fromIconPosition, toPosition);
                }
            }
        }

        private void removeMissingItems(List<TextValue> models, List<TextValue> altNames, List<TextValue> scientificNames) {
            // 1. Remove items that are now not present in the new list
            for (int position = this.items.size() - 1; position >= 0; position--) {
                // Iterates from the end, so removeAt does not shift positions not yet visited.
                TextValue item = this.items.get(position);
                TextValue altName = this.altNameItems.get(position);
                TextValue scientificName = this.scientificItems.get(position);
                if (!models.contains(item) && !altNames.contains(altName) && !scientificNames.contains(scientificName)) {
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
        void moveItem(int fromPosition, int fromAltPosition, int fromScientificPosition, int fromIconPosition, int toPosition) {
            // MOVE THE ITEM
            final TextValue model = this.items.remove(fromPosition);
            final TextValue altModel = this.altNameItems.remove(fromAltPosition);
            final TextValue scientificModel = this.scientificItems.remove(fromScientificPosition);
            final IconItem iconModel = this.icons.remove(fromIconPosition);
            // INSERT THE ITEM
            this.items.add(toPosition, model);
            this.altNameItems.add(toPosition, altModel);
            this.scientificItems.add(toPosition, scientificModel);
            this.icons.add(toPosition, iconModel);
            // One row moved, so one move is reported.
            notifyItemMoved(fromPosition, toPosition);
        }

        ResultsAdapter(List<TextValue> items, List<TextValue> altNames, List<TextValue> scientificNames, List<IconItem> imageIcons) {
            // Copies are taken, so adapter edits leave the fragment's full lists intact for later
            // searches.
            this.items = new ArrayList<>(items);
            this.altNameItems = new ArrayList<>(altNames);
            this.scientificItems = new ArrayList<>(scientificNames);
            this.icons = new ArrayList<>(imageIcons);
        }
    }

    /**
     * Builds "name;latin" from a row's text views, e.g. "Honey bee;Apis mellifera". With latin
     * false, the result ends in ";", as in "Honey bee;".
     */
    private String readMenuText(View view, boolean latin) {

        // The view is a row inflated from fragment_item_list_raw
        CharSequence menuItem = ((TextView) view.findViewById(R.id.menu)).getText();
        TextView latinView = view.findViewById(R.id.menu_lang_nat);
        CharSequence latinItem = "";
        if (latin) {
            latinItem = latinView.getText();
        }
        String detailTitle = menuItem.toString() + ";" + latinItem.toString();
        return detailTitle;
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

        /**
         * The detector reports true only on a single tap up, so scrolls and long presses are not
         * turned into clicks.
         */
        RecyclerTouchListener(Context context, final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        /**
         * A tap on a row is consumed here and reported with its adapter position. The row's own
         * click handling does not see that event; every other touch passes through.
         */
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

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * fillNames appends to these lists, so they must be created before it runs.
     */
    private void loadData() {
        insectIds = new ArrayList<>();
        scientificNames = new ArrayList<>();
        displayNames = new ArrayList<>();
        imageResIds = new ArrayList<>();
        insectIds = InsectIdent.database.getNames();
        // Will add names to display names.
        fillNames(insectIds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Returning true stops further handling; the SearchView itself receives the typed query.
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

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        items = new ArrayList<>();
        scientificItems = new ArrayList<>();
        nameItems = new ArrayList<>();
        icons = new ArrayList<>();
        // Built from the loadData lists in the same order, so index i still matches across all
        // four.
        for (String name : insectIds) {
            items.add(new TextValue(name));
        }
        for (String name : scientificNames) {
            scientificItems.add(new TextValue(name));
        }
        for (String name : displayNames) {
            nameItems.add(new TextValue(name));
        }
        for(Integer ico: imageResIds){
            icons.add(new IconItem(ico));
        }
        adapter = new ResultsAdapter(items, scientificItems, nameItems, icons);

        // ITEM CLICK
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openDetail(view);
            }
        }));
        recyclerView.setAdapter(adapter);
    }

    private void filterItems(List<TextValue> itemsList, List<TextValue> altNamesList, List<TextValue> scfNamesList, List<IconItem> iconList,
                             List<TextValue> items, List<TextValue> altNames, List<TextValue> scfNames, List<IconItem> icons, String newText) {

        // Prefix match, case-insensitive in the default locale, against any of the three values,
        // e.g. "api" matches "Apis mellifera". An empty query matches every row.
        newText = newText.toLowerCase();
        int i = 0;
        for (TextValue textItem : items) {
            String itemStr = textItem.getValue().toLowerCase();
            TextValue altItem = altNames.get(i);
            String altItemStr = "";
            // A null alt value is treated as an empty string, which only the empty query matches.
            if (altItem != null && altItem.getValue() != null) {
                altItemStr = altItem.getValue().toLowerCase();
            }
            // Every value in scfNames must be non-null.
            String scfItemStr = scfNames.get(i).getValue().toLowerCase();
            if (itemStr.startsWith(newText) || altItemStr.startsWith(newText) || scfItemStr.startsWith(newText)) {
                itemsList.add(textItem);
                altNamesList.add(altItem);
                scfNamesList.add(scfNames.get(i));
                iconList.add(icons.get(i));
            }
            i++;
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Fresh lists on every keystroke; the adapter brings its current rows in line with them.
        ArrayList<TextValue> itemsFiltrees = new ArrayList<>();
        ArrayList<TextValue> altNamesFiltrees = new ArrayList<>();
        ArrayList<TextValue> scientificNamesFiltrees = new ArrayList<>();
        ArrayList<IconItem> iconsFiltrees = new ArrayList<>();

        filterItems(itemsFiltrees, altNamesFiltrees, scientificNamesFiltrees, iconsFiltrees,
                items, scientificItems, nameItems, icons, newText);

        adapter.updateItems(itemsFiltrees, altNamesFiltrees, scientificNamesFiltrees, iconsFiltrees);
        // Make sure we can see it
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default behaviour.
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
        searchView.setOnQueryTextListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which adds the search field.
        setHasOptionsMenu(true);
        this.context = getActivity();
        this.resources = getResources();

        String myPackageName = context.getPackageName();

        View fragmentRoot = inflater.inflate(R.layout.fragment_item_list_view, container, false);
        recyclerView = (RecyclerView) fragmentRoot.findViewById(R.id.recyclerView);
        return fragmentRoot;
    }
}
