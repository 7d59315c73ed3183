/*
 * Keeps one shared SQLiteOpenHelper for the app's database at schema version 1. On first creation
 * it builds a Login table with text columns for password, type and login name, and login name is
 * the primary key.
 */
package com.fw.gps.pnkj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    /**
     * Built lazily from the application context, so the shared instance does not hold on to the
     * caller's activity.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, databaseFileName(), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE Login (Pwd TEXT, Type TEXT, LoginName TEXT PRIMARY KEY);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String databaseFileName() {
        return "abl.db";
    }
}
