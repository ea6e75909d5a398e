/*
 * Creates and versions a SQLite history database whose one table holds, for each entry, a resource
 * id, a name, a date kept as text, a latitude and longitude pair and a photo blob.
 */
package app.tallera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDbHelper extends SQLiteOpenHelper {

    public HistoryDbHelper(Context context) {
        // Version 1 is the only version, so onUpgrade runs only after this number is raised.
        super(context, "myDB_History", null, 1);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DB_History", "--- onCreate database History ---");

        db.execSQL("create table history_table ("
                + "id integer primary key autoincrement,"
                + "resid text,"
                + "name text,"
                + "date text,"
                + "latitude double,"
                + "longitude double,"
                 + " photo blob" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Upgrading drops all history rows; if the drop throws, the create is skipped and the
            // stack trace is only printed.
            db.execSQL("drop table history_table");
            db.execSQL("create table history_table ("
                    + "id integer primary key autoincrement,"
                    + "resid text,"
                    + "name text,"
                    + "date text,"
                    + "latitude double,"
                    + "longitude double,"
                    + " photo blob" + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
