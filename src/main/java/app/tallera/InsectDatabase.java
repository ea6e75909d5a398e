/*
 * Gives read-only access to a prebuilt insect database shipped as an asset, copying it to a file
 * path when it cannot be opened there. initialize opens or copies the file, then loadInsects reads
 * every row of the Insect table into Insect objects and into static lookup maps keyed by
 * lowercased scientific name. loadLabels then merges the header-skipped lines of three label
 * assets into the name list and sorts it. The maps are static, so every instance shares them,
 * while the insect and name lists belong to one instance.
 */
package app.tallera;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import insect.Insect;

public class InsectDatabase extends SQLiteOpenHelper {
    private final Context context;
    /**
     * Static, so the most recent constructor call sets the path and asset name used by every
     * instance.
     */
    private static String databasePath;
    private static String assetName;
    private SQLiteDatabase database;
    /**
     * Filled once by loadInsects; initialize checks its size to avoid loading twice.
     */
    private ArrayList<Insect> insects = new ArrayList<Insect>();
    /**
     * Holds lowercased database names plus unique label lines, sorted alphabetically after
     * loadLabels.
     */
    private List<String> names = new ArrayList<String>();


    /**
     * Lookup maps are keyed by the lowercased name, so callers must lowercase before querying.
     */
    public final static HashMap<String, String> englishNames = new HashMap<>();
    public final static HashMap<String, String> indexes = new HashMap<>();

    public InsectDatabase(Context context, String assetName, String path) {
        super(context, assetName, null, 1);
        InsectDatabase.assetName = assetName;
        InsectDatabase.databasePath = path;
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads three label assets in turn; each skips its first line and appends only lines not
     * already in names, then the whole list is sorted once.
     */
    private void loadLabels() {
        //Load labels from text file
        InputStream inputStream = null;

        try {
            inputStream = context.getResources().getAssets().open("B_labels.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        try {
            // Skip the first line
            reader.readLine();
            while ((line = reader.readLine()) != null) {
                if (!names.contains(line)) {
                    names.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            inputStream = context.getResources().getAssets().open("S_labels.txt");
        } catch (IOException e) {
            e.printStackTrace();
            inputStream = null;
        }
        reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            // Skip the first line
            reader.readLine();
            while ((line = reader.readLine()) != null) {
                if (!names.contains(line)) {
                    names.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            inputStream = context.getResources().getAssets().open("O_labels.txt");
        } catch (IOException e) {
            e.printStackTrace();
            inputStream = null;
        }
        reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            // Skip the first line
            reader.readLine();
            while ((line = reader.readLine()) != null) {
                if (!names.contains(line)) {
                    names.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sorting after all merges means database names and label lines end up interleaved in
        // alphabetical order.
        Collections.sort(names);

    }

    /**
     * Open database connection
     */
    private boolean openDatabase() {
        // Reuses an open handle so repeated calls do not open the file again.
        if (database != null)
            return true;

        try {
            // Any open failure, such as a missing file, is turned into a false return for
            // initialize to trigger the copy.
            database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            return false;
        }

        return database != null;
    }

    private void copyDatabaseFromAssets() {
        //Open the local db as the input stream
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Open the empty db as output stream
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(databasePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return;
        }

        //Transfer the bytes from input to output
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return;
        }

        //Cleanup
        try {
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //open newly copied database
        this.openDatabase();
    }

    private void loadInsects() {
        // Queries every column and row of the Insect table in storage order.
        Cursor cursor = database.query("Insect", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String index = cursor.getString(cursor.getColumnIndex("index"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String english_name = cursor.getString(cursor.getColumnIndex("english_name"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String order = cursor.getString(cursor.getColumnIndex("order"));
                String family = cursor.getString(cursor.getColumnIndex("family"));
                String genus = cursor.getString(cursor.getColumnIndex("genus"));
                String species = cursor.getString(cursor.getColumnIndex("species"));
                String image_url = cursor.getString(cursor.getColumnIndex("image_url"));

                Insect insect = new Insect(index, name, english_name, description, order, family, genus, species, image_url);
                insects.add(insect);

                // Keys are lowercased, so "Apis Mellifera" is stored and found as "apis
                // mellifera".
                englishNames.put(name.toLowerCase(), english_name);
                indexes.put(name.toLowerCase(), index);
                // Added without a duplicate check, unlike label lines, so repeated names in the
                // table appear repeatedly.
                names.add(name.toLowerCase());

                imageUrls.put(name.toLowerCase(), image_url);

                // For family A, genus B, species C and order D this yields "Family:A; Genus:B;
                // Species:C; Order:D".
                String info = "Family:" + family + "; Genus:" + genus + "; Species:" + species + "; Order:" + order;
                infos.put(name.toLowerCase(), info);
                descriptions.put(name.toLowerCase(), description);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Runs after the rows are read so label lines already present as database names are not
        // added twice.
        loadLabels();
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        // Clearing the handle lets a later openDatabase open the file anew instead of reusing a
        // closed one.
        database = null;
        super.close();
    }

    /**
     * Initialize database from local path
     */
    public void initialize() {
        if (!this.openDatabase()) {
            // Has the helper create its own database, with an empty onCreate, before the asset is
            // copied to databasePath.
            this.getReadableDatabase();
            copyDatabaseFromAssets();
        }
        //Load descriptions, english names, etc.
        if (getInsects().size() == 0) {
            loadInsects();
        }
    }

    public ArrayList<Insect> getInsects() {
        return insects;
    }

    public final static HashMap<String, String> descriptions = new HashMap<>();

    /**
     * Returns null for a name that was never loaded.
     */
    public String getDescription(String name) {
        return descriptions.get(name);
    }

    public final static HashMap<String, String> imageUrls = new HashMap<>();

    public String getImageUrl(String name) {
        try {
            // HashMap.get returns null for an unknown name rather than throwing.
            return imageUrls.get(name);
        } catch (Exception e) {
            return "";
        }

    }

    public final static HashMap<String, String> infos = new HashMap<>();

    public String getInfo(String name) {
        return infos.get(name);
    }

    public String getIndex(String name) {
        return indexes.get(name);
    }

    public String getEnglishName(String name) {
        return englishNames.get(name);
    }

    public List<String> getNames() {
        // Returns the live list, so caller changes affect this instance.
        return names;
    }

}
