/*
 * Runs insect recognition on one photo and shows the matches as a horizontal strip of cards
 * ordered by score. onCreate takes the photo source and classifier kind from the launching intent
 * or, for the "image_cropped" path, from ShareData, then builds two ResultProcessors and the list.
 * Each onResume starts a new FrameAnalyzer that feeds both processors, and onPause stops it.
 * Detections come back through onRecognitionResult, are matched against the insect database or the
 * supplied search names, merged into the shared results list, sorted, and pushed to
 * RecognizedAdapter through runOnUiThread. Tapping a card saves a history row and opens a detail
 * fragment.
 */
package com.melnerex.insectident.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b8.BitmapLoader;
import b8.FrameAnalyzer;

import tools.UiUtils;

import com.bumptech.glide.Glide;
import com.melnerex.insectident.InsectIdent;
import com.melnerex.insectident.R;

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

import classifier.ButterflyClassifier;
import classifier.Classifier;
import classifier.GenericClassifier;
import classifier.SecondaryClassifier;
import classifier.SpiderClassifier;

import app.tallera.HistoryDbHelper;
import app.tallera.ShareData;

import result.Detection;
import result.ResultProcessor;
import app.model.TextValue;

import app.lookup.NameSplitter;

/**
 * Shows a chosen photo and lists the insects recognised in it. Results arrive through
 * onRecognitionResult and are kept sorted by score, highest first, in a horizontal list.
 */
public class RecognizePhotoActivity
        extends AppCompatActivity
        implements ResultProcessor.ResultListener {

    // The analyzer's thread and the UI thread reach it only in synchronized methods.
    private List<RecognizedItem> results;
    /**
     * Both processors report to this activity. initClassifiers creates them during onCreate, and
     * each onResume hands them to a new FrameAnalyzer.
     */
    ResultProcessor primaryProcessor;
    ResultProcessor secondaryProcessor;
    public String packageName;
    private RecyclerView resultsList;
    private RecognizedAdapter resultsAdapter;
    private String imagePath;
    /**
     * Step counter for the progress bar. progressTimer advances it from 0 to 99 and then resets it
     * to 0.
     */
    private int progress = 0;
    /**
     * Started in onCreate and cancelled only in onDestroy, so it keeps running across pause and
     * resume.
     */
    private Timer progressTimer;
    private ProgressBar progressBar;
    private final boolean enabled = false;
    /**
     * Replaced by startAnalysis on every onResume and stopped in onPause.
     */
    private FrameAnalyzer frameAnalyzer;

    /**
     * Stores one history row for the chosen insect: its name in both "resid" and "name", the time,
     * the current location (0,0 before a fix) and the photo bytes.
     */
    private void saveToHistory(String insectName, byte[] photo) {

        // A new helper is made for each save, and it is closed right after the insert, so each tap
        // opens and closes the database once.
        HistoryDbHelper dbHelper = new HistoryDbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("resid", insectName);
        values.put("name", insectName);
        Calendar cal = Calendar.getInstance();
        // Locale.US keeps the digits and separators the same whatever the device language, and
        // seconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String strDate = sdf.format(new Date(cal.getTimeInMillis()));
        values.put("date", strDate);

        // The location is read from the app-wide tracker at the moment of the tap.
        double latitude = InsectIdent.locationTracker.getLocation().getLatitude();
        double longitude = InsectIdent.locationTracker.getLocation().getLongitude();
        values.put("latitude", latitude);
        values.put("longitude", longitude);

        values.put("photo", photo);

        db.insert("history_table", null, values);

        dbHelper.close();

    }

    /**
     * Chooses the primary classifier from kind, and any unknown kind falls back to the generic
     * classifier just like OTHERS. The secondary classifier is added in every case. If a
     * constructor throws IOException, a toast is shown and any processor not yet built keeps its
     * previous value, which is null on the first call.
     */
    private void initClassifiers(String kind) {
        try {

            Classifier primaryClassifier;
            switch (kind) {
                case "BUTTERFLY":
                    primaryClassifier = new ButterflyClassifier();
                    break;

                case "SPIDER":
                    primaryClassifier = new SpiderClassifier();
                    break;

                case "OTHERS":
                    primaryClassifier = new GenericClassifier();
                    break;

                default: {
                    primaryClassifier = new GenericClassifier();
                }
            }

            // The second argument is the ResultListener, so results come back to
            // onRecognitionResult.
            primaryProcessor = new ResultProcessor(this, this, primaryClassifier);

            SecondaryClassifier secondaryClassifier = new SecondaryClassifier();

            secondaryProcessor = new ResultProcessor(this, this, secondaryClassifier);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Frame Processor initialization failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void initPackageName() {
        packageName = this.getPackageName();
    }

    private void onNavigateBack(View view) {
        onBackPressed();
    }

    /**
     * Gives descending order. For o1 = 0.92 and o2 = 0.97, 0.97.compareTo(0.92) is positive, so o1
     * sorts after o2 and 0.97 comes first.
     */
    private static int compareByScore(RecognizedItem o1, RecognizedItem o2) {
        return o2.score.compareTo(o1.score);
    }

    /**
     * Splits the sorted results into the three parallel lists the adapter expects, with index i of
     * each list describing the same item. The adapter then diffs them, and the view scrolls to the
     * first card, which holds the best score. The method is synchronized with onRecognitionResult,
     * so results cannot change in the middle of the copy.
     */
    private synchronized void refreshResults() {

        List<TextValue> labels = new ArrayList<>();
        List<TextValue> scores = new ArrayList<>();
        List<TextValue> images = new ArrayList<>();

        for (int i = 0; i < results.size(); i++) {
            labels.add(results.get(i).label);
            scores.add(results.get(i).scoreText);
            images.add(results.get(i).imageUrl);
        }
        this.resultsAdapter.updateResults(labels, scores, images);
        this.resultsList.scrollToPosition(0);
    }

    /**
     * Gives the same descending order as compareByScore. The search-name branch uses this one.
     */
    private static int compareByScoreReversed(RecognizedItem o1, RecognizedItem o2) {
        return o2.score.compareTo(o1.score);
    }

    /**
     * Makes the same copy as refreshResults, and the search-name branch schedules this version.
     */
    private synchronized void refreshResultsSnapshot() {
        List<TextValue> labels = new ArrayList<>();
        List<TextValue> scores = new ArrayList<>();
        List<TextValue> images = new ArrayList<>();

        for (int i = 0; i < results.size(); i++) {
            labels.add(results.get(i).label);
            scores.add(results.get(i).scoreText);
            images.add(results.get(i).imageUrl);
        }

        this.resultsAdapter.updateResults(labels, scores, images);
        this.resultsList.scrollToPosition(0);
    }

    /**
     * The item is identified by the text on the tapped card, not by its position.
     */
    private void onResultItemTapped(View view, int position) {
        InsectsListItemSelector(view);
    }

    /**
     * The path "image_cropped" means the photo was handed over in memory through ShareData.bitmap
     * rather than as a file path. Both processors are attached to each new analyzer, so a resume
     * after a pause always builds a fresh one.
     */
    private void startAnalysis() {
        if (!imagePath.equals("image_cropped")) {
            frameAnalyzer = new FrameAnalyzer(imagePath);
        } else {
            frameAnalyzer = new FrameAnalyzer(ShareData.bitmap);
        }
        frameAnalyzer.addProcessor(this.primaryProcessor);
        frameAnalyzer.addProcessor(this.secondaryProcessor);
    }

    /**
     * Finds the first result whose label equals the card's text and stores it with the photo bytes
     * of that result, then swaps in a detail fragment. The insect name serves as both the fragment
     * tag and the back-stack entry name, so pressing back returns to this list.
     */
    public synchronized void InsectsListItemSelector(View view) {

        String insectName = getResultText(view, true);

        // If no result matches the name, no history row is written, but the detail fragment still
        // opens.
        for (int i = 0; i < results.size(); i++) {
            RecognizedItem ri = results.get(i);
            if (insectName.equals(ri.label.getValue())) {
                saveToHistory(insectName, ri.photo);
                break;
            }
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = InsectIdent.detailFragmentFactory.createDetailFragment(view, "reco");
        fragmentTransaction.replace(R.id.container, fragment, insectName);
        fragmentTransaction.addToBackStack(insectName);
        fragmentTransaction.commit();
    }

    @Override
    public synchronized void onRecognitionResult(List<Detection> detectedItems, byte[] photo, List<String> searchNames) {

        // An empty detection list leaves the results and the list unchanged.
        if (detectedItems.size() == 0)
            return;

        // Detections are handled in order. The first one below 0.9 confidence, or labelled
        // "background", returns from the whole method, so later detections in the same call are
        // not processed.
        for (Detection item : detectedItems) {

            if (item.confidence < 0.9f) {
                return;
            }

            if (item.label.equals("background"))
                return;

            boolean found = false;

            // The first pass looks for the first insect whose lowercased keyword contains the
            // lowercased label. For example, the label "Monarch" matches the keyword "Monarch
            // Butterfly" because "monarch butterfly" contains "monarch".
            for (int i = 0; i < InsectIdent.database.getInsects().size(); i++) {
                if (InsectIdent.database.getInsects().get(i).getKeyword().toLowerCase().contains(
                        item.label.toLowerCase()
                )) {

                    boolean resultUpdated = false;

                    // Merges the detection into an existing card whose label contains that
                    // keyword. Only a higher confidence replaces the stored score, so a card keeps
                    // its best value: 0.95 followed by 0.92 stays 0.95.
                    for (int z = 0; z < results.size(); z++) {

                        if (results.get(z).label.getValue().contains(
                                InsectIdent.database.getInsects().get(i).getKeyword().toLowerCase()
                        )) {

                            if (item.confidence > results.get(z).score) {
                                results.get(z).score = item.confidence;
                                results.get(z).scoreText = new TextValue("" + item.confidence);
                            }

                            resultUpdated = true;
                            break;
                        }
                    }

                    if (!resultUpdated) {
                        // A new card takes the lowercased keyword as its label, so the containment
                        // check above finds it on later detections of the same insect.
                        TextValue label = new TextValue(InsectIdent.database.getInsects().get(i).getKeyword().toLowerCase());
                        TextValue imageUrl = new TextValue(InsectIdent.database.getInsects().get(i).getImageUrl());
                        TextValue scoreText = new TextValue("" + item.confidence);
                        // refreshResults passes the picture URI to the adapter's image column, and
                        // bind loads any non-empty value there as a URI.
                        this.results.add(new RecognizedItem(label, imageUrl, item.confidence, scoreText, photo));
                    }

                    // Results are sorted again after every merge so that index 0 holds the best
                    // score. The UI refresh is only queued here, and it copies results under the
                    // same lock when it runs.
                    Collections.sort(results, (o1, o2) -> compareByScore(o1, o2));

                    runOnUiThread(() -> refreshResults());

                    found = true;
                    break;
                }
            }

            // Fallback when no database keyword matched. The search names passed by the caller are
            // tried the same way, but they are stored with their original case and compared to
            // existing cards without lowercasing.
            if (!found) {
                for (int i = 0; i < searchNames.size(); i++) {
                    if (searchNames.get(i).toLowerCase().contains(item.label.toLowerCase())) {

                        boolean resultUpdated = false;

                        for (int z = 0; z < results.size(); z++) {

                            if (results.get(z).label.getValue().contains(
                                    searchNames.get(i)
                            )) {

                                if (item.confidence > results.get(z).score) {
                                    results.get(z).score = item.confidence;
                                    results.get(z).scoreText = new TextValue("" + item.confidence);
                                }
                                resultUpdated = true;
                                break;
                            }
                        }

                        if (!resultUpdated) {

                            TextValue label = new TextValue(searchNames.get(i));
                            // An empty image value makes bind look up a picture by label through
                            // NameSplitter.
                            TextValue imageUrl = new TextValue("");
                            TextValue scoreText = new TextValue("" + item.confidence);
                            this.results.add(new RecognizedItem(label, imageUrl, item.confidence, scoreText, photo));
                        }

                        Collections.sort(results, (o1, o2) -> compareByScoreReversed(o1, o2));

                        runOnUiThread(() -> refreshResultsSnapshot());

                        // Only the first matching search name is used for each detection.
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyTheme(this);
        setContentView(R.layout.activity_reco_from_photo);

        String kind;
        // The intent must carry a "path" extra, because equals is called on it directly.
        imagePath = getIntent().getStringExtra("path");

        if (!imagePath.equals("image_cropped")) {
            kind = getIntent().getStringExtra("KIND");
        } else {
            kind = ShareData.text;
        }

        Toolbar t = findViewById(R.id.toolbar);
        // kind must be non-null here, since a switch on a null String throws. Only the three known
        // kinds set a title, and any other kind keeps the toolbar's default title.
        switch (kind) {
            case "BUTTERFLY":
                t.setTitle(getResources().getString(R.string.action1));
                break;
            case "SPIDER":
                t.setTitle(getResources().getString(R.string.action4));
                break;
            case "OTHERS":
                t.setTitle(getResources().getString(R.string.action5));
                break;
        }

        setSupportActionBar(t);
        t.setTitleTextColor(getResources().getColor(android.R.color.white));
        // The navigation arrow behaves the same as the back button.
        t.setNavigationOnClickListener(view -> onNavigateBack(view));

        if (!imagePath.equals("image_cropped")) {
            ImageView photoImageView = findViewById(R.id.photoView);
            Bitmap bitmap = BitmapLoader.loadBitmap(imagePath);
            photoImageView.setImageBitmap(bitmap);
        } else {
            ImageView photoImageView = findViewById(R.id.photoView);
            photoImageView.setImageBitmap(ShareData.bitmap);
        }

        initPackageName();

        // This must run before onResume, because startAnalysis attaches these processors to the
        // analyzer.
        initClassifiers(kind);

        this.resultsList = findViewById(R.id.recognized_list);
        this.resultsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The list is created before any analyzer exists, so onRecognitionResult always finds it
        // in place.
        results = new ArrayList<>();
        // The adapter starts empty, and its parallel lists grow only through updateResults.
        this.resultsAdapter = new RecognizedAdapter(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        this.resultsList.addOnItemTouchListener(new RecognizeTouchListener(this, (view, position) -> {
            onResultItemTapped(view, position);
        }));
        this.resultsList.setAdapter(this.resultsAdapter);
        progressBar=findViewById(R.id.detected_progressbar);
        UiUtils.setupProgressBar(progressBar);
        progressTimer = new Timer();
        // Ticks every 100 ms on the timer's own thread. Values 0 to 99 are shown, and at 100 the
        // counter resets without drawing, so one cycle takes 101 ticks, about 10.1 s.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(progress<100) {
                    progressBar.setProgress(progress);
                    progress++;
                }else {
                    progress=0;
                }
            }
        },0,100);

    }

    @Override
    public void onDestroy() {
        // Stops the ticking once the activity is gone.
        progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * Reads the name TextView of the tapped card. Its text equals a results label, which is what
     * InsectsListItemSelector matches on.
     */
    public String getResultText(View v, boolean firstOnly) {
        TextView name = v.findViewById(R.id.menu_reco);
        return name.getText().toString();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Halts analysis while the activity is hidden. onResume builds a new analyzer instead of
        // restarting this one.
        this.frameAnalyzer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnalysis();
    }

    // detected insects
    public static class RecognizedItem {
        TextValue label;
        TextValue imageUrl;
        TextValue scoreText;
        /**
         * Kept as a Float object so the comparators can call compareTo on it.
         */
        Float score;
        byte[] photo;

        RecognizedItem(TextValue label, TextValue imageUrl, float score, TextValue scoreText, byte[] photo) {
            this.label = label;
            this.imageUrl = imageUrl;
            this.score = score;
            this.scoreText = scoreText;
            this.photo = photo;
        }
    }

    /**
     * Keeps three parallel lists of labels, scores and images that stay the same length and
     * aligned by index. Each change touches all three lists together and reports the change to
     * RecyclerView, which lets rows animate rather than the whole list redraw, except when a score
     * is raised.
     */
    public class RecognizedAdapter extends RecyclerView.Adapter<RecognizedAdapter.RecognizedViewHolder> {

        private final List<TextValue> labels;
        private final List<TextValue> scores;
        private final List<TextValue> images;

        public RecognizedAdapter(
                List<TextValue> initialLabels,
                List<TextValue> initialConfidences,
                List<TextValue> initialImages) {

            // The lists are copied, so the caller's lists are never changed by later edits here.
            this.labels = new ArrayList<>(initialLabels);
            this.scores = new ArrayList<>(initialConfidences);
            this.images = new ArrayList<>(initialImages);
        }

        public class RecognizedViewHolder extends RecyclerView.ViewHolder {
            final TextView nameView;
            final TextView probaView;
            final ImageView imageView;
            final CardView cardView;

            RecognizedViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview_reco);
                nameView = itemView.findViewById(R.id.menu_reco);
                probaView = itemView.findViewById(R.id.menu_proba);
                imageView = itemView.findViewById(R.id.menu_reco_image);

            }

            public void bind(TextValue label, TextValue score, TextValue image) {
                // Scores are stored as decimal text. For example, "0.934" gives 93.4, which is
                // formatted with no decimals as "93" and shown as "93%".
                float fullScore = Float.parseFloat(score.getValue());
                String percent = String.format(Locale.US, "%.0f", fullScore * 100);
                nameView.setText(label.getValue());
                probaView.setText(String.format("%s%%", percent));
                // An empty image marks a search-name card. The first picture that NameSplitter
                // finds for the label is loaded, and if there is no picture or any exception
                // occurs, the no_image drawable is shown.
                if (image.getValue().isEmpty()) {
                    try {
                        List<String> imagePaths = NameSplitter.fetchPictureNames(label.getValue());
                        if (imagePaths.size() > 0) {
                            Glide.with(getApplicationContext())
                                    .load(Uri.parse(imagePaths.get(0)))
                                    .into(imageView);
                        } else {
                            imageView.setImageResource(R.drawable.no_image);
                        }
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.no_image);
                    }
                } else {
                    Glide.with(getApplicationContext())
                            .load(Uri.parse(image.getValue()))
                            .into(imageView);
                }
            }
        }

        /**
         * Insert each item from new list if one of it's items isn't already listed.
         * We consider the title is unique
         */
        private void insertNewItems(List<TextValue> newLabels, List<TextValue> newScores, List<TextValue> newImages) {

            // Each label not yet shown is inserted at its index in the new list, with labels
            // compared by List.contains, which uses TextValue.equals. For example, with [a, c]
            // shown and a new list of [a, b, c], b is inserted at 1, giving [a, b, c].
            final int newLabelsSize = newLabels.size();
            for (int i = 0; i < newLabelsSize; i++) {
                final TextValue label = newLabels.get(i);
                final TextValue score = newScores.get(i);
                final TextValue image = newImages.get(i);

                if (!this.labels.contains(label)) {
                    this.insertItem(i, label, score, image);
                }
            }
        }

        /**
         * Move to it's new position, each item from old list already listed in new list
         */
        private void moveExistingItems(List<TextValue> newLabels, List<TextValue> newScores, List<TextValue> newImages) {
            // Walks backwards, moving each known label to its index in the new list. The image is
            // located separately by its own equality. For example, with [b, a] shown and a new
            // list of [a, b], at i=1 b moves from 0 to 1, giving [a, b], and at i=0 a is already
            // in place.
            for (int i = newLabels.size() - 1; i >= 0; i--) {
                final TextValue label = newLabels.get(i);
                final TextValue image = newImages.get(i);

                final int fromPosition = this.labels.indexOf(label);
                final int fromPositionImage = this.images.indexOf(image);

                // The score moves with its label's row: a raised score is a new TextValue that
                // updateScores puts in afterwards.
                if (fromPosition >= 0 && fromPosition != i) {
                    this.moveItem(fromPosition, fromPosition, fromPositionImage, i);
                }
            }
        }

        private void removeMissingItems(List<TextValue> newLabels) {
            // iterate backwards so removals don't shift the indices still to visit
            for (int i = this.labels.size() - 1; i >= 0; i--) {
                if (!newLabels.contains(this.labels.get(i))) {
                    this.removeItem(i);
                }
            }
        }

        /**
         * Compares scores index by index after the rows are aligned and only ever raises a score,
         * which matches the merge rule in onRecognitionResult. Each raise triggers a full
         * notifyDataSetChanged.
         */
        private void updateScores(List<TextValue> newLabels, List<TextValue> newScores, List<TextValue> newImages) {
            for (int i = newLabels.size() - 1; i >= 0; i--) {
                final TextValue score = newScores.get(i);
                if (!score.getValue().equals(this.scores.get(i).getValue())) {
                    if (Float.parseFloat(score.getValue()) > Float.parseFloat(this.scores.get(i).getValue())) {
                        this.scores.set(i, score);
                        this.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * The score is taken from fromPositionScore, which moveExistingItems sets equal to the
         * label's position. The image is taken from its own index.
         */
        public void moveItem(int fromPosition, int fromPositionScore, int fromPositionImage, int toPosition) {
            final TextValue label = this.labels.remove(fromPosition);
            final TextValue score = this.scores.remove(fromPositionScore);
            final TextValue image = this.images.remove(fromPositionImage);

            this.labels.add(toPosition, label);
            this.scores.add(toPosition, score);
            this.images.add(toPosition, image);

            // One row moved, so one move is reported.
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onBindViewHolder(RecognizedAdapter.RecognizedViewHolder holder, int position) {
            holder.bind(this.labels.get(position), this.scores.get(position), this.images.get(position));
        }

        @Override
        public RecognizedAdapter.RecognizedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            final View itemView = inflater.inflate(R.layout.fragment_item_reco_raw, parent, false);

            return new RecognizedAdapter.RecognizedViewHolder(itemView);
        }

        /**
         * The same index is removed from all three lists, so they stay aligned.
         */
        public TextValue removeItem(int position) {
            final TextValue label = this.labels.remove(position);
            this.scores.remove(position);
            this.images.remove(position);
            notifyItemRemoved(position);
            return label;
        }

        @Override
        public int getItemCount() {
            return this.labels.size();
        }

        /**
         * The row is inserted at the same index in all three lists, so they stay aligned.
         */
        public void insertItem(int position, TextValue label, TextValue score, TextValue image) {
            this.labels.add(position, label);
            this.scores.add(position, score);
            this.images.add(position, image);
            notifyItemInserted(position);
        }

        /**
         * The order matters. Removals come first so the indexes refer only to surviving rows, then
         * inserts, then moves into the new order. Scores come last because they are compared by
         * index and need the rows already in the new order.
         */
        public void updateResults(List<TextValue> newLabels, List<TextValue> newConfidences, List<TextValue> newImages) {
            this.removeMissingItems(newLabels);
            this.insertNewItems(newLabels, newConfidences, newImages);
            this.moveExistingItems(newLabels, newConfidences, newImages);
            this.updateScores(newLabels, newConfidences, newImages);
        }
    }

    /**
     * Turns taps on the list into item clicks with the tapped child view and its adapter position.
     */
    public static class RecognizeTouchListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener listener;
        GestureDetector gestureDetector;

        RecognizeTouchListener(Context context, OnItemClickListener listener) {
            this.listener = listener;
            // Because onSingleTapUp returns true, onTouchEvent reports true only for the event
            // that ends a tap, so drags and flings do not fire clicks.
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            final View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            // Returning true consumes the tap, so RecyclerView does not handle it further.
            if (childView != null && this.listener != null && this.gestureDetector.onTouchEvent(motionEvent)) {
                listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}
