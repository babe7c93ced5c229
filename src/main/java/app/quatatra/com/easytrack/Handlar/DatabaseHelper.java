/*
 * Keeps received push messages in one SQLite table of day, hour and message text, and stamps each
 * row with the local time when insertMsg runs. GetMsg reads the rows back by their autoincrement
 * id, deleteTable empties the table, and dropTable recreates it. Raising the schema version drops
 * all stored messages instead of migrating them.
 */
package app.quatatra.com.easytrack.Handlar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.quatatra.com.easytrack.Classes.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stores the received push messages with the day and hour they arrived.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notifications.db";
    private static final String TABLE_NAME = "messages";

    public DatabaseHelper(Context context) {
        // This is schema version 1. Raising it runs onUpgrade, which discards every stored
        // message.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column records arrival order. Day and hour are stored as text in the formats set
        // in insertMsg.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, hour TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
    }

    public void insertMsg(String message) {
        // One Date feeds both formats, so the two columns cannot straddle a midnight that falls
        // between two clock reads.
        Date now = new Date();
        ContentValues values = new ContentValues();
        // Locale.US keeps the digits ASCII whatever the device language. Because the day is
        // yyyy-MM-dd and the hour is 24-hour HH:mm, text order matches time order.
        values.put("day", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        values.put("hour", new SimpleDateFormat("HH:mm", Locale.US).format(now));
        values.put("message", message);
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The stored messages, newest first.
     */
    public List<MessageInfo> GetMsg() {
        List<MessageInfo> messages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{"day", "hour", "message"},
                null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // Indexes 0 to 2 follow the projection order: day, hour, message.
            messages.add(new MessageInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return messages;
    }

    /**
     * Removes every stored message.
     */
    public void deleteTable() {
        // Deleting rows keeps the table and its AUTOINCREMENT counter, so new ids continue from
        // the old ones. dropTable instead recreates the table.
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Drops the table and creates it empty again.
     */
    public void dropTable() {
        dropTable(getWritableDatabase());
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The table is recreated at once so later inserts and queries still find it.
        onCreate(db);
    }
}
