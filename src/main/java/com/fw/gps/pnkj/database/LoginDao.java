/*
 * Reads, deletes and saves credentials in the Login table through the shared DatabaseHelper,
 * mapping the LoginName, Pwd and Type columns to the matching fields. Each method opens the
 * database itself and skips its work if it is not open, so no call order is needed.
 */
package com.fw.gps.pnkj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fw.gps.pnkj.credential.Credential;

import java.util.ArrayList;
import java.util.List;

public class LoginDao {

    private DatabaseHelper dbHelper;

    public LoginDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns every row as a new Credential, in whatever order SQLite yields, since the query has
     * no ORDER BY. An unopened database or an empty table gives an empty list.
     */
    public List<Credential> getAllLogins() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Credential> result = new ArrayList<>();

        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from Login", null);

            while (cursor.moveToNext()) {
                String loginName = cursor.getString(cursor.getColumnIndex("LoginName"));
                String password = cursor.getString(cursor.getColumnIndex("Pwd"));
                String type = cursor.getString(cursor.getColumnIndex("Type"));

                Credential credential = new Credential();
                credential.loginName = loginName;
                credential.password = password;
                credential.type = type;

                result.add(credential);
            }

            cursor.close();
        }

        return result;
    }

    public void deleteLogin(String loginName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            // The name is bound as an argument, and a name with no matching row deletes nothing.
            db.delete("Login", "LoginName = ?", new String[] {loginName});
        }
    }

    public void saveLogin(Credential credential) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (credential.loginName != null) {
            values.put("LoginName", credential.loginName);
        }

        if (credential.password != null) {
            values.put("Pwd", credential.password);
        }

        if (credential.type != null) {
            values.put("Type", credential.type);
        }

        if (db.isOpen()) {
            // REPLACE drops any row with the same LoginName before inserting, so saving an
            // existing name overwrites it. Fields left out above as null become NULL instead of
            // keeping their old values.
            db.replace("Login", null, values);
        }
    }
}
