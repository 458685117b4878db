/*
 * Wraps a SQLite file, favorites.db, that has one table. openDB must run before add,
 * deleteRowByUrl or getTVShows, because those use the database it opens; closeDB closes it again
 * through the helper.
 */
package com.Brirofen.recipes.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourite recipes kept on the device: one row per saved recipe with its name, image URLs
 * and database key.
 */
public class DBAdapter {
    private static final String TABLE = "favorites";
    private final Helper helper;
    /**
     * Null until openDB is called.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        helper = new Helper(context);
    }

    public void openDB() {
        db = helper.getWritableDatabase();
    }

    public void closeDB() {
        helper.close();
    }

    public void add(String name, String imageUrl, String key) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("image", imageUrl);
        values.put("key", key);
        // Each call adds a row with a new id, even for a recipe already in the table.
        db.insert(TABLE, null, values);
    }

    public void deleteRowByUrl(String url) {
        // Removes every row whose image column equals url, so the image string serves as the
        // recipe's identity here.
        db.delete(TABLE, "image = ?", new String[]{url});
    }

    /** Columns: id, name, image URLs, key. */
    public Cursor getTVShows() {
        // Ordered by id, oldest first; callers read name, image and key at column indexes 1 to 3.
        return db.query(TABLE, new String[]{"id", "name", "image", "key"}, null, null, null, null, "id");
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "favorites.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, image TEXT, key TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
