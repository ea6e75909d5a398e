/*
 * Creates and versions a SQLite database of favorites, whose single table stores an autoincrement
 * id, a resource id and a name as text.
 */
package app.tallera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoritesDbHelper extends SQLiteOpenHelper {

    public FavoritesDbHelper(Context context) {
        super(context, "myDB_favorites", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DB_Favorites", "--- onCreate database favorites ---");
        db.execSQL("create table favorite_table ("
                + "id integer primary key autoincrement,"
                + "resid text,"
                + "name text" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Upgrading discards every stored favorite; drop and create share one try, so if the
            // drop throws, the create is skipped and the error is only printed.
            db.execSQL("drop table favorite_table");
            db.execSQL("create table favorite_table ("
                    + "id integer primary key autoincrement,"
                    + "resid text,"
                    + "name text" + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
