package com.caldefen.android.internal.vguard.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldefen.android.AppConfig;
import com.caldefen.android.AsyncRunner;
import com.caldefen.android.DatabaseFlushTask;
import com.caldefen.android.DatabaseInitTask;
import com.caldefen.android.DatabaseWriteTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's SQLite store: its log rows and the requests cached until the server answers. Opening,
 * writing and flushing run as tasks on their own AsyncRunner; the caller waits for each.
 */
public final class DatabaseHandler {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public DatabaseHandler(Context context) {
        this.helper = new SQLiteOpenHelper(context, AppConfig.databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, message TEXT, secure INTEGER, time INTEGER)");
                db.execSQL("CREATE TABLE requests (id INTEGER PRIMARY KEY AUTOINCREMENT, kind INTEGER, payload TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        AsyncRunner runner = new AsyncRunner();
        runner.submit(new DatabaseInitTask(this, runner));
        await(runner);
    }

    private static void await(AsyncRunner runner) {
        try {
            runner.readyLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void initDatabase(DatabaseHandler handler) {
        synchronized (handler) {
            handler.database = handler.helper.getWritableDatabase();
        }
    }

    public static void flushDatabase(DatabaseHandler handler) {
        synchronized (handler) {
            handler.helper.close();
            handler.database = null;
        }
    }

    public static void writeEntry(DatabaseHandler handler, String tag, String message, boolean secure) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("message", message);
        values.put("secure", secure ? 1 : 0);
        values.put("time", System.currentTimeMillis());
        handler.open().insert("logs", null, values);
    }

    private synchronized SQLiteDatabase open() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /** Adds a log row. */
    public void addLog(String tag, String message, boolean secure) {
        AsyncRunner runner = new AsyncRunner();
        runner.submit(new DatabaseWriteTask(this, tag, message, secure, runner));
        await(runner);
    }

    /** The log rows, oldest first, as "tag: message". */
    public List<String> getLogs() {
        List<String> logs = new ArrayList<>();
        try (Cursor cursor = open().rawQuery("SELECT tag, message FROM logs ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                logs.add(cursor.getString(0) + ": " + cursor.getString(1));
            }
        }
        return logs;
    }

    /** Closes the store; it opens again on the next use. */
    public void flush() {
        AsyncRunner runner = new AsyncRunner();
        runner.submit(new DatabaseFlushTask(this, runner));
        await(runner);
    }

    /** Caches a request and gives it its row id. */
    public HttpRequest addRequest(int kind, String payload) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("payload", payload);
        return new HttpRequest(kind, payload, open().insert("requests", null, values));
    }

    public List<HttpRequest> getRequests() {
        List<HttpRequest> requests = new ArrayList<>();
        try (Cursor cursor = open().rawQuery("SELECT kind, payload, id FROM requests ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                requests.add(new HttpRequest(cursor.getInt(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return requests;
    }

    public void removeRequest(HttpRequest request) {
        open().delete("requests", "id = ?", new String[]{String.valueOf(request.id)});
    }
}
