/*
 * Live camera identification screen: the "KIND" intent extra picks a classifier, and two
 * ResultProcessors (that classifier plus a SecondaryClassifier) are attached to the camera view,
 * each given this activity as its listener. Results arrive in onRecognitionResult, which keeps
 * confident detections and matches their labels against the app's insect database, or against the
 * recognition strings if no entry matches. Matches merge into the score-sorted items list, and a
 * refresh posted to the UI thread diffs that list into ResultsAdapter in a horizontal
 * RecyclerView. Tapping a card saves that item's frame to the SQLite history and opens a detail
 * fragment. A Timer cycles the progress bar until onDestroy cancels it.
 */
package com.melnerex.insectident.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tools.UiUtils;

import com.bumptech.glide.Glide;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

import app.tallera.HistoryDbHelper;
import camera.preview.CameraPreview;
import classifier.ButterflyClassifier;
import classifier.Classifier;
import classifier.GenericClassifier;
import classifier.SecondaryClassifier;
import classifier.SpiderClassifier;
import result.Detection;
import result.ResultProcessor;
import app.model.TextValue;
import app.lookup.NameSplitter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ResultListener so the processors built in startFrameProcessors can deliver each
 * frame's detections to onRecognitionResult.
 */
public class RecognizeCameraActivity extends AppCompatActivity implements ResultProcessor.ResultListener {
    /**
     * Set once in onCreate through cachePackageName, from getPackageName.
     */
    public String packageName;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Runs the progress TimerTask on its own background thread; cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Touched only by the timer task, which counts it 0..99 and then resets it to 0.
     */
    private int progressCounter = 0;

    private final boolean useLegacyCamera = false;

    /**
     * Only one of the two camera fields is assigned, chosen by the SDK_INT test in onCreate;
     * startFrameProcessors repeats the same test so it always uses the non-null one.
     */
    private CameraView cameraView;
    private CameraPreview legacyCameraView;

    /**
     * Created empty in onCreate and fed only through updateItems from the refresh methods.
     */
    private ResultsAdapter adapter;

    /**
     * Master list of detections, kept sorted by score, highest first; the adapter is rebuilt from
     * it on each refresh. Frame threads and the UI thread reach it only in synchronized methods.
     */
    private List<RecognizedItem> items;

    /**
     * Adapter for the top results.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultViewHolder> {

        /**
         * Names and images are searched separately, so each can have its own source index; the
         * confidence moves with its name's row (a raised score is a new TextValue that
         * updateScores puts in afterwards). All three land at the same target so a row stays aligned.
         */
        public void moveItem(int fromPosition, int fromPositionConf, int fromPositionImg, int toPosition) {
            // toPosition counts after the removal: names [a,b,c] moved from 0 to 2 become [b,c]
            // and then [b,c,a].
            TextValue newItem = this.recognizedNames.remove(fromPosition);
            TextValue newItemConf = this.confidences.remove(fromPositionConf);
            TextValue newItemImg = this.images.remove(fromPositionImg);
            recognizedNames.add(toPosition, newItem);
            confidences.add(toPosition, newItemConf);
            images.add(toPosition, newItemImg);
            // One row moved, so one move is reported.
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Removes the same index from all three lists so every row stays aligned, and returns the
         * removed name.
         */
        public TextValue removeItem(int position) {
            final TextValue model = recognizedNames.remove(position);
            confidences.remove(position);
            images.remove(position);
            notifyItemRemoved(position);
            return model;
        }

        /**
         * Adds to all three lists at one index so the name, score and image of a row share that
         * index.
         */
        public void insertItem(int position, TextValue recognizedName, TextValue confidence, TextValue image) {
            recognizedNames.add(position, recognizedName);
            confidences.add(position, confidence);
            images.add(position, image);
            notifyItemInserted(position);
        }

        /**
         * The order matters. Stale rows go first, new names are inserted at their target index,
         * then the remaining rows are moved. For example, current [A,B] and new [B,C,A]: nothing
         * is removed, C is inserted at 1 giving [A,C,B], then moves from the last target down give
         * [C,B,A] and [B,C,A]. Membership and lookup use TextValue equality.
         */
        public void updateItems(List<TextValue> newResults, List<TextValue> newConfs, List<TextValue> newImages) {
            removeStaleItems(newResults);
            insertNewItems(newResults, newConfs, newImages);
            moveChangedItems(newResults, newConfs, newImages);
            updateScores(newResults, newConfs, newImages);
        }

        /**
         * Three parallel lists; index i of each describes the same card.
         */
        private final List<TextValue> recognizedNames;
        private final List<TextValue> confidences;
        private final List<TextValue> images;

        /**
         * Copies the given lists so later changes by the caller don't reach the adapter's rows.
         */
        public ResultsAdapter(List<TextValue> recogNames, List<TextValue> confs, List<TextValue> images) {
            recognizedNames = new ArrayList<>(recogNames);
            confidences = new ArrayList<>(confs);
            this.images = new ArrayList<>(images);
        }

        /**
         * Runs after the diff steps, when row i matches newResults index i. A confidence is
         * replaced only when its parsed value is larger: "0.92" becomes "0.95", but "0.95" stays
         * when the new value is "0.92". Each replacement triggers a full notifyDataSetChanged.
         */
        private void updateScores(List<TextValue> newResults, List<TextValue> newConfs, List<TextValue> newImages) {
            for (int i = newResults.size() - 1; i >= 0; i--) {
                final TextValue newConf = newConfs.get(i);
                if (!newConf.getValue().equals(confidences.get(i).getValue())) {
                    if ((Float.parseFloat(newConf.getValue())) > (Float.parseFloat(confidences.get(i).getValue()))) {
                        confidences.set(i, newConf);
                        notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Walks the targets from the last down, finding each name's current row by indexOf and its
         * image's row separately in the images list.
         */
        private void moveChangedItems(List<TextValue> newResults, List<TextValue> newConfs, List<TextValue> newImages) {
            for (int toPosition = newResults.size() - 1; toPosition >= 0; toPosition--) {
                final TextValue name = newResults.get(toPosition);
                final TextValue img = newImages.get(toPosition);

                final int fromPosition = recognizedNames.indexOf(name);
                final int fromPositionImg = images.indexOf(img);

                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, fromPosition, fromPositionImg, toPosition);
                }
            }
        }

        /**
         * Walks backwards so removing row i doesn't shift rows that have yet to be checked.
         */
        private void removeStaleItems(List<TextValue> newResults) {
            for (int i = recognizedNames.size() - 1; i >= 0; i--) {
                final TextValue result = recognizedNames.get(i);
                if (!newResults.contains(result)) {
                    removeItem(i);
                }
            }
        }

        /**
         * Walks forwards so each new name lands at its new index after the earlier rows are
         * already in place.
         */
        private void insertNewItems(List<TextValue> newResults, List<TextValue> confs, List<TextValue> newImages) {
            for (int i = 0, count = newResults.size(); i < count; i++) {
                final TextValue name = newResults.get(i);
                final TextValue conf = confs.get(i);
                final TextValue img = newImages.get(i);
                if (!recognizedNames.contains(name)) {
                    insertItem(i, name, conf, img);
                }
            }
        }

        @Override
        public void onBindViewHolder(final ResultViewHolder holder, int position) {
            holder.bind(recognizedNames.get(position), confidences.get(position), images.get(position));

        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates each card with the application context rather than the activity.
            return new ResultViewHolder(LayoutInflater.from(RecognizeCameraActivity.this.getApplicationContext())
                    .inflate(R.layout.fragment_item_reco_raw, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count comes from the names list; the other two lists are kept at the same length
            // by every mutator.
            return recognizedNames.size();
        }

        public class ResultViewHolder extends RecyclerView.ViewHolder {
            final CardView cardView;
            final TextView nameView;
            final TextView probaView;
            final ImageView imageView;

            ResultViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview_reco);
                nameView = itemView.findViewById(R.id.menu_reco);
                probaView = itemView.findViewById(R.id.menu_proba);
                imageView = itemView.findViewById(R.id.menu_reco_image);
            }

            /**
             * The parameters shadow the view fields, so the this. prefix is what writes to the
             * card's views.
             */
            public void bind(TextValue nameView, TextValue probaView, TextValue imageView) {

                // Show the probability as a whole percentage
                float proba = Float.parseFloat(probaView.getValue());
                // For example, "0.934" parses to 0.934 and formats as "93"; Locale.US keeps ASCII
                // digits whatever the device locale.
                String proba2 = String.format(Locale.US, "%.0f", 100 * proba);

                this.nameView.setText(nameView.getValue());
                this.probaView.setText(String.format("%s%%", proba2));

                // An empty value comes from items built from recognition strings, which carry no
                // URL. The first picture NameSplitter returns for the name is loaded, and the
                // placeholder is shown when there is none or the lookup throws.
                if (imageView.getValue().isEmpty()) {
                    try {
                        List<String> names = NameSplitter.fetchPictureNames(nameView.getValue());
                        if (names.size() > 0) {
                            Glide.with(RecognizeCameraActivity.this.getApplicationContext()).
                                    load(Uri.parse(names.get(0)))
                                    .into(this.imageView);
                        } else {
                            this.imageView.setImageResource(R.drawable.no_image);
                        }
                    } catch (Exception ex) {
                        this.imageView.setImageResource(R.drawable.no_image);
                    }
                } else {
                    // Items built from the insect database carry that entry's image URL, which is
                    // loaded directly.
                    Glide.with(RecognizeCameraActivity.this.getApplicationContext()).
                            load(Uri.parse(imageView.getValue()))
                            .into(this.imageView);

                }
            }
        }
    }

    /**
     * Writes one row to history_table with the name, the local time at minute precision in
     * "yyyy-MM-dd HH:mm" form, the tracker's current coordinates and the frame bytes kept with the
     * item.
     */
    private void saveToHistory(String item, byte[] image) {
        // insert to sqlite
        HistoryDbHelper mDbHelper = new HistoryDbHelper(this);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Both resid and name receive the displayed recognized name.
        values.put("resid", item);
        values.put("name", item);
        Calendar cal = Calendar.getInstance();
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(cal.getTimeInMillis()));
        values.put("date", currentDateTimeString);
        double latitude = InsectIdent.locationTracker.getLocation().getLatitude();
        double longitude = InsectIdent.locationTracker.getLocation().getLongitude();

        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("photo", image);
        db.insert("history_table", null, values);
        // The helper is closed right after the single insert, so each save opens its own
        // connection.
        mDbHelper.close();
    }

    /**
     * OTHERS and any unrecognized kind both fall back to GenericClassifier. If a constructor
     * throws IOException, no processor is attached, so the preview runs but no results ever
     * arrive; a short toast reports it.
     */
    private void startFrameProcessors(String kind) {
        try {
            final Classifier classifier;
            switch (kind) {
                case "BUTTERFLY":
                    classifier = new ButterflyClassifier();
                    break;
                case "SPIDER":
                    classifier = new SpiderClassifier();
                    break;
                case "OTHERS":
                    classifier = new GenericClassifier();
                    break;
                default:
                    classifier = new GenericClassifier();
                    break;
            }
            // Passing this twice makes the activity both context and result listener, so both
            // processors feed the same synchronized callback and share the items list.
            ResultProcessor processor = new ResultProcessor(this, this, classifier);
            ResultProcessor secondaryProcessor = new ResultProcessor(this, this, new SecondaryClassifier());
            // Same SDK test as in onCreate, so processors go to whichever camera view was built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cameraView.addFrameProcessor(processor);
                cameraView.addFrameProcessor(secondaryProcessor);
            } else {
                legacyCameraView.addFrameListener(processor);
                legacyCameraView.addFrameListener(secondaryProcessor);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Frame Processor initialization failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void cachePackageName() {
        packageName = this.getPackageName();
    }

    /**
     * onPause.
     */
    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * onResume.
     */
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Camera views must exist before startFrameProcessors runs, because it attaches the
        // processors to them.
        super.onCreate(savedInstanceState);
        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_reco_from_cam);
        // KIND selects both the toolbar title and the classifier; for a value outside the three
        // cases the title is left unchanged.
        String kind = getIntent().getStringExtra("KIND");
        Toolbar toolbar = findViewById(R.id.toolbar);
        switch (kind) {
            case "BUTTERFLY":
                toolbar.setTitle(getResources().getString(R.string.action1));
                break;
            case "SPIDER":
                toolbar.setTitle(getResources().getString(R.string.action4));
                break;
            case "OTHERS":
                toolbar.setTitle(getResources().getString(R.string.action5));
                break;
        }


        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        toolbar.setNavigationOnClickListener(v -> onBackButtonClicked(v));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FrameLayout cameraContainer = findViewById(R.id.cameraView);
            cameraView = new CameraView(this);
            cameraView.setAudio(Audio.OFF);
            // With a lifecycle owner, CameraView opens and closes the camera with the activity's
            // lifecycle.
            cameraView.setLifecycleOwner(this);
            cameraContainer.addView(cameraView);

        } else {
            FrameLayout cameraContainer = findViewById(R.id.cameraView);
            // Built in a local and then stored in the field that startFrameProcessors reads.
            CameraPreview legacyCameraView = new CameraPreview(this);
            cameraContainer.addView(legacyCameraView);
            this.legacyCameraView = legacyCameraView;
        }
        cachePackageName();
        startFrameProcessors(kind);

        recyclerView = findViewById(R.id.recognized_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; filled only by onRecognitionResult.
        items = new ArrayList<>();

        adapter = new ResultsAdapter(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        // Taps reach onItemClicked through RecyclerTouchListener, defined below.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, (view, position) -> onItemClicked(view, position)));

        recyclerView.setAdapter(adapter);

        progressBar = findViewById(R.id.detected_progressbar);
        UiUtils.setupProgressBar(progressBar);
        // Cycle the progress bar from 0 to 99 every 100 ms
        timer = new Timer();
        // Runs on the Timer thread. At 100 the tick only resets the counter without setting
        // progress, so a full sweep takes 101 ticks, about 10.1 seconds.
        TimerTask progressTimerTask = new TimerTask() {
            @Override
            public void run () {
                if (progressCounter < 100) {
                    progressBar.setProgress(progressCounter);
                    progressCounter++;
                } else {
                    progressCounter = 0;
                }
            }
        };
        timer.schedule(progressTimerTask,0,100);
    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * One merged detection. A later, higher detection updates score and scoreText, but photo keeps
     * the frame bytes from the detection that created the item. score is a boxed Float so the
     * comparators can call compareTo.
     */
    public static class RecognizedItem {

        TextValue name;
        TextValue imageUrl;
        Float score;
        TextValue scoreText;
        byte[] photo;

        RecognizedItem(TextValue name, TextValue imageUrl, float score, TextValue scoreText, byte[] photo) {

            this.name = name;
            this.imageUrl = imageUrl;
            this.score = score;
            this.scoreText = scoreText;
            this.photo = photo;

        }
    }

    /**
     * onBackPressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Feeds every intercepted event to a GestureDetector. Only when the detector reports a
     * completed single tap over a child is the listener called and the event consumed; other
     * events fall through, so the list can still scroll.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final OnItemClickListener listener;
        GestureDetector gestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        RecyclerTouchListener(Context context, OnItemClickListener listener) {

            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Returning true is what makes gestureDetector.onTouchEvent report the tap in
                    // onInterceptTouchEvent.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // The adapter position is passed on unchanged; onItemClicked uses only the tapped
                // view.
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
                return true;
            }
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
     * The selection works from the view's displayed name, not from the position.
     */
    private void onItemClicked(View v, int position) {

        InsectsListItemSelector(v);

    }

    /**
     * InsectsListItemSelector.
     */
    public synchronized void InsectsListItemSelector(View view) {

        // Synchronized with the frame callbacks because it reads items. The card's text is matched
        // exactly against item names, and the first match's frame is saved to history.
        String toSearch = getRecognizedName(view, true);

        for (int k = 0; k < items.size(); k++) {
            RecognizedItem ix = items.get(k);
            if (toSearch.equals(ix.name.getValue())) {
                saveToHistory(toSearch, ix.photo);
                break;
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replacing the container and adding to the back stack under the recognized name lets back
        // return to the camera screen; the fragment tag is that same name.
        ft.replace(R.id.container, InsectIdent.detailFragmentFactory.createDetailFragment(view, "reco"), toSearch);
        ft.addToBackStack(toSearch);
        // Actually create the fragment
        ft.commit();

    }

    /**
     * Descending: s2 is compared to s1, so a score of 0.95 sorts before 0.91.
     */
    private static int compareScoresDescending(RecognizedItem s1, RecognizedItem s2) {
        return s2.score.compareTo(s1.score);
    }

    /**
     * Same descending order, used by the recognition-string path.
     */
    private static int compareScoresDescendingAlt(RecognizedItem s1, RecognizedItem s2) {
        return s2.score.compareTo(s1.score);
    }

    @Override
    public synchronized void onRecognitionResult(List<Detection> results, byte[] image, List<String> recoResults) {

        // Called from the processors, and synchronized so concurrent frames and UI refreshes don't
        // interleave on items. Each kept detection is looked up first in the insect database and
        // then in recoResults; a match updates or adds one item, re-sorts the list and posts a
        // refresh.
        if (results.size() != 0) {
            for (Detection r : results) {
                // Stop at the first weak or background detection
                if (r.confidence < 0.9F || r.label.equals("background")) {
                    // Detections after the first rejected one are skipped for this frame, but
                    // earlier ones stay merged. For confidences 0.95, 0.85, 0.97, only the first
                    // is used.
                    return;
                }

                // Counts database entries scanned without a match; it reaches the list size only
                // when the loop finishes without a break, including an empty database, which
                // triggers the fallback below.
                int cpt = 0;
                for (int i = 0 ; i < InsectIdent.database.getInsects().size() ; i++) {
                    //If we can retrieve the insect in the local DB, use it
                    if (InsectIdent.database.getInsects().get(i).getName().toLowerCase().contains(r.label.toLowerCase())) {
                        boolean found = false;
                        int j = 0;
                        while ((j < items.size()) && (!found)) {
                            // Items from this path store the lowercased database name, so this
                            // containment test finds them again; the score is only ever raised.
                            if ((items.get(j).name.getValue()).contains(InsectIdent.database.getInsects().get(i).getName().toLowerCase())) {
                                if (r.confidence > items.get(j).score) {
                                    items.get(j).score = r.confidence;
                                    items.get(j).scoreText = new TextValue("" + r.confidence);
                                }
                                found = true;
                                break;
                            }
                            j++;
                        }
                        if (!found) {
                            // New items keep the lowercased database name, its image URL and the
                            // current frame bytes.
                            TextValue nameValue = new TextValue(InsectIdent.database.getInsects().get(i).getName().toLowerCase());
                            TextValue imageUrl = new TextValue(InsectIdent.database.getInsects().get(i).getImageUrl());
                            TextValue scoreText = new TextValue("" + r.confidence);
                            items.add(new RecognizedItem(nameValue, imageUrl, r.confidence, scoreText, image));
                        }
                        Collections.sort(items, RecognizeCameraActivity::compareScoresDescending);
                        // The refresh runs later on the UI thread and, being synchronized, waits
                        // until this callback releases the lock.
                        runOnUiThread(() -> refreshResults());
                        break;
                    }

                    cpt++;
                }
                // Reached only when no database name contains the label.
                if (cpt == InsectIdent.database.getInsects().size()) {
                    // Try to find the detected insect name in the Recog results
                    for (int i = 0; i < recoResults.size(); i++) {
                        // The label check ignores case, but the item lookup below compares
                        // recoResults.get(i) with its original case.
                        if (recoResults.get(i).toLowerCase().contains(r.label.toLowerCase())) {
                            boolean found = false;
                            int j = 0;
                            while ((j < items.size()) && (!found)) {
                                if ((items.get(j).name.getValue()).contains(recoResults.get(i))) {
                                    if (r.confidence > items.get(j).score) {
                                        items.get(j).score = r.confidence;
                                        items.get(j).scoreText = new TextValue("" + r.confidence);
                                    }
                                    found = true;
                                    break;
                                }
                                j++;
                            }
                            if (!found) {
                                TextValue nameValue = new TextValue(recoResults.get(i));
                                // An empty image value makes bind look up pictures by name.
                                TextValue imageUrl = new TextValue("");
                                TextValue scoreText = new TextValue("" + r.confidence);
                                items.add(new RecognizedItem(nameValue, imageUrl, r.confidence, scoreText, image));
                            }
                            Collections.sort(items, RecognizeCameraActivity::compareScoresDescendingAlt);
                            runOnUiThread(() -> refreshResultsAlt());
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Copies items, already in score order, into three parallel lists for the adapter's diff, then
     * scrolls to the first card so the top score is visible.
     */
    private synchronized void refreshResults() {

        // first transform items to final TextValue
        List<TextValue> fnames = new ArrayList<>();
        List<TextValue> fconfs = new ArrayList<>();
        List<TextValue> fimages = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            fnames.add(items.get(i).name);
            fconfs.add(items.get(i).scoreText);
            fimages.add(items.get(i).imageUrl);
        }

        this.adapter.updateItems(fnames, fconfs, fimages);
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * Same snapshot and refresh as refreshResults, posted by the recognition-string path.
     */
    private synchronized void refreshResultsAlt() {

        // first transform items to final TextValue
        List<TextValue> fnames = new ArrayList<>();
        List<TextValue> fconfs = new ArrayList<>();
        List<TextValue> fimages = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            fnames.add(items.get(i).name);
            fconfs.add(items.get(i).scoreText);
            fimages.add(items.get(i).imageUrl);
        }

        this.adapter.updateItems(fnames, fconfs, fimages);
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * onDestroy.
     */
    @Override
    public void onDestroy() {
        // Stops the progress task before teardown so the Timer thread no longer updates the
        // progress bar.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * onLowMemory.
     */
    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    /**
     * Returns the text of the menu_reco view inside the given card; the result depends only on the
     * view.
     */
    public String getRecognizedName(View view, boolean firstOnly) {

        TextView name = view.findViewById(R.id.menu_reco);
        return name.getText().toString();
    }
}
