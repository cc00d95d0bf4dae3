// Stand-in for ActiveAndroid's entry point (not served by any registry): opens the app's SQLite
// database; tables are created on first use, one per @Table class.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    static final String DB_NAME = "Application.db";

    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        // A second call closes and replaces the helper and forgets the created tables, unlike
        // ActiveAndroid, which ignores a repeated initialize.
        if (helper != null) {
            helper.close();
        }
        createdTables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The database with the table of this model class in it. */
    public static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (createdTables.add(table.getName())) {
            db.execSQL(table.createSql());
        }
        return db;
    }
}
