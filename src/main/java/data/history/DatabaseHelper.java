/*
 * Lazily created, process-wide SQLiteOpenHelper at schema version 1. The first getInstance builds
 * it from the application context, and openDatabase returns the writable database, which
 * SQLiteOpenHelper creates on first open by running onCreate; onUpgrade runs only when the version
 * number passed to the constructor rises above the one stored in the file.
 */
package data.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdaro.trs.SprintIPRelayApplication;

/**
 * The app's database, named by DatabaseName, with the tables CallHistoryStore uses: preferences
 * (numbered KEY and its VALUE: the signed-in user and settings) and history (the call log).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DatabaseName.getName(), null, 1);
    }

    /**
     * synchronized, so two threads asking at once cannot build two helpers.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(SprintIPRelayApplication.getAppContext());
        }
        return instance;
    }

    public SQLiteDatabase openDatabase() {
        // getWritableDatabase opens the file, creating it on first use, and keeps the open
        // database in the helper for later calls.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE preferences (KEY INTEGER, VALUE TEXT)");
        // AUTOINCREMENT means ids of deleted history rows are not reused; preferences has no key
        // constraint, so the schema allows duplicate KEY rows.
        db.execSQL("CREATE TABLE history (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER, CALL_TIME INTEGER,"
                + " CONTACT_NAME TEXT, PHONE_NBR TEXT, USER_ID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }
}
