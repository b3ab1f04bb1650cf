/*
 * Stores call history rows and a key/value preferences table in one SQLite database, and rebuilds
 * a UserInfo from those preferences. getInstance hands out a single instance that keeps the
 * database opened by DatabaseHelper. The history methods and some preference writes use that kept
 * handle, while the other preference methods reopen it through getDatabase. Each preference is a
 * row with an integer KEY and a string VALUE. getUserInfo caches the decoded UserInfo until
 * savePreferences, updatePassword or resetPreferences set the cache to null, so the next read
 * reloads it. History rows are tagged and filtered by the username in that cached UserInfo, and
 * addHistory requires isLoggedIn first.
 */
package data.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import app.incomingcall.AppLogger;
import com.evdaro.trs.SprintIPRelayApplication;
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory;

import java.util.ArrayList;
import java.util.List;

import userinfo.UserInfo;

public class CallHistoryStore
{
    private static AppLogger logger = AppLogger.forClass(CallHistoryStore.class);
    
    
    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static CallHistoryStore instance;
    
    
    UserInfo userInfoCache = null;
    /**
     * Joins the conditions of the delete clause that resetPreferences builds.
     */
    private final String AND = " AND ";
    private final DatabaseHelper dbHelper;
    /**
     * Opened once in the constructor and used by the history methods, setDisclaimerAccepted,
     * setRememberMe, updatePassword and getUserInfo.
     */
    private SQLiteDatabase database;
    /**
     * UserInfo built by getUserInfo; null means the next getUserInfo call reloads it from the
     * preferences table.
     */
    private UserInfo userInfo;
    
    
    private CallHistoryStore()
    {
        // The kept database handle lives as long as this single instance.
        dbHelper = DatabaseHelper.getInstance();
        database = dbHelper.openDatabase();
    }
    
    /**
     * Add and entry into the Preferences table.
     * If the preference already exists, this will result in a duplicate record.
     * <p>
     * To verify whether the preference already exists, call {@link #hasPreference}
     *
     * @param key Key to be added
     * @param val Value of the key to be added
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    private long addPreference(final int key, final String val)
    {
        ContentValues keyval = new ContentValues();
        
        // Asks the helper for the database on each call instead of using the kept field.
        SQLiteDatabase db = getDatabase();
        
        keyval.clear();
        keyval.put("KEY", key);
        keyval.put("VALUE", val);
        // insert returns -1 on failure instead of throwing, and savePreferences ignores this
        // return value.
        return db.insert("preferences", null, keyval);
    }
    
    private SQLiteDatabase getDatabase()
    {
        return dbHelper.openDatabase();
    }
    
    public static CallHistoryStore getInstance()
    {
        if (instance == null)
        {
            instance = new CallHistoryStore();
        }
        
        return instance;
    }
    
    /**
     * Check whether a preference exists in the Call History Store.
     *
     * @param key The int value of the key to check
     * @return true - if the preference exists in the store.
     * false - otherwise.
     */
    private boolean hasPreference(int key)
    {
        boolean result = false;
        
        // Only the row count is used, so two rows with the same key still report true.
        Cursor mCursor = getDatabase().rawQuery("Select * from preferences where KEY = " + key, null);
        
        int noOfRecords = mCursor.getCount();
        
        if (noOfRecords > 0)
        {
            result = true;
        }
        mCursor.close();
        
        return result;
    }
    
    /**
     * Updates a given key-value pair in the Call History Store.
     * The key param will be converted onto a String then used in the where clause.
     *
     * @param key The key that needs to be updated
     * @param val The new value to update the key with
     * @return The number of rows affected
     */
    private long updatePreference(final int key, final String val)
    {
        long retval = 0l;
        ContentValues keyval = new ContentValues();
        
        SQLiteDatabase db = getDatabase();
        
        keyval.put("VALUE", val);
        // Sets the value on every row with this key, so duplicate rows all get it; the count is 0
        // when no row matches.
        retval = db.update("preferences", keyval,
                "KEY=?",
                new String[]{new Integer(key).toString()});
        
        return retval;
    }
    
    
    /**
     * Add entry into history table.
     * <p>
     * If the user does not logged or record cannot be added to database the call to this function
     * will be ignored.
     *
     * @param details CallLogHistory
     * @return true - if user is logged and insert is successful
     * false - if user not logged or not successful
     */
    public boolean addHistory(CallLogHistory details)
    {
        // Logged in needs a non-empty phone number, password, display name and username in the
        // cached UserInfo.
        if (!isLoggedIn())
        {
            logger.error("User is not logged in");
            return false;
        }
        else
        {
            ContentValues values = new ContentValues();
            values.put("TYPE", details.getType());
            // CALL_TIME holds the timestamp's getTime value in epoch milliseconds, which
            // getHistory sorts on.
            values.put("CALL_TIME", details.getTimestamp().getTime());
            values.put("CONTACT_NAME", details.getName());
            values.put("PHONE_NBR", details.getPhoneNumber());
            // USER_ID ties the row to the current username, the same value getHistory filters on.
            values.put("USER_ID", getUserInfo().getUsername());
            
            try
            {
                if (values.size() > 0)
                {
                    // insertOrThrow turns a failed insert into SQLException, and that exception is
                    // the only path to the false return.
                    database.insertOrThrow("history", null, values);
                    
                    logger.debug("Inserted Entry to Call Log History Table: Name " + details.getName() + " Number:" + details.getPhoneNumber());
                }
                else
                {
                    logger.error("Fail to insert into History table");
                }
                
                return true;
            }
            catch (SQLException sqle)
            {
                logger.info("Could not add history record: " + details.getType() + " - " + details.getTimestamp().getTime() + " - " + details.getPhoneNumber());
                return false;
            }
        }
    }
    
    /**
     * This method sets Disclamier value to accepted.
     */
    public synchronized boolean setDisclaimerAccepted()
    {
        boolean isSet = false;
        long count = 0;
        ContentValues values = new ContentValues();
        logger.info("updated the Disclamier value to accepted");
        
        try
        {
            
            values.put("KEY", 9);
            values.put("VALUE", "TRUE");
            // Updates when key 9 already exists and inserts otherwise, so repeated calls keep one
            // row; on the insert path count stays 0, and the final log shows that 0.
            if (hasPreference(9))
            {
                count = updatePreference(9, "TRUE");
            }
            else
            {
                database.insertOrThrow("preferences", null, values);
            }
            // Set once neither the update nor the insert has thrown, so an update that matched no
            // rows still returns true.
            isSet = true;
        }
        catch (Exception ex)
        {
            logger.error("agreedToDisclaimer() error", ex);
        }
        
        logger.info("Number of preferences updated=" + count);
        return isSet;
    }
    
    public void clearCredentials()
    {
        // Deletes the rows that getUserInfo reads as username (key 2) and password (key 3); count
        // is the number of rows removed.
        int count = getDatabase().delete("preferences",
                "KEY=2 OR KEY=3", null);
        
        logger.info("Count = " + count);
        
    }
    
    /**
     * Get user call history list.
     *
     * @return a list of call history
     */
    public List<CallLogHistory> getHistory()
    {
        // Only rows whose USER_ID equals the current username are returned, newest CALL_TIME
        // first.
        final UserInfo userInfo = getUserInfo();
        String selection = "USER_ID =? ";
        String[] selectionArgs = {userInfo.getUsername()};
        Cursor cursor = database.query("history", null, selection, selectionArgs, null, null, "CALL_TIME DESC");
        ArrayList<CallLogHistory> historyList = new ArrayList<>();
        try
        {
            // An empty result makes moveToFirst false, and the method returns an empty list, not
            // null.
            if (cursor.moveToFirst())
            {
                // Column indexes are looked up once before the loop because every row has the same
                // columns.
                final int idIndex = cursor.getColumnIndex("_ID");
                final int typeIndex = cursor.getColumnIndex("TYPE");
                final int startIndex = cursor.getColumnIndex("CALL_TIME");
                final int phoneIndex = cursor.getColumnIndex("PHONE_NBR");
                final int contactNameIndex = cursor.getColumnIndex("CONTACT_NAME");
                final int userIdIndex = cursor.getColumnIndex("USER_ID");
                
                do
                {
                    int historyId = cursor.getInt(idIndex);
                    int historyType = cursor.getInt(typeIndex);
                    long historyDate = cursor.getLong(startIndex);
                    String phoneNumber = cursor.getString(phoneIndex);
                    String contactName = cursor.getString(contactNameIndex);
                    String userId = cursor.getString(userIdIndex);
                    CallLogHistory detail = new CallLogHistory(historyId, historyType, historyDate, phoneNumber, contactName, userId);
                    historyList.add(detail);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // Closed in finally, so the cursor is released even when reading a row throws.
            cursor.close();
        }
        
        return historyList;
    }
    
    /**
     * Gets the existing user information or creates new user information object.
     *
     * @return not null reference of user information
     * Synchronized with the methods that clear it, so no caller sees it half read or cleared.
     */
    public synchronized UserInfo getUserInfo()
    {
        // A cache hit returns the same object without touching the database.
        if (userInfo != null)
        {
            return userInfo;
        }
        // The empty object is cached before the query, so after a failed read later calls get this
        // partly filled object and do not retry.
        userInfo = new UserInfo();
        
        // Reads every preferences row; the loop treats column 0 as the key and column 1 as the
        // value.
        Cursor cursor = database.query(true, "preferences",
                null, null,
                null, null, null, null, null);
        
        if (cursor != null)
        {
            cursor.moveToFirst();
            logger.info("Start Getting User Information");
            try
            {
                // When a key appears in more than one row, the rows are applied in cursor order
                // and the last one read wins.
                while (!cursor.isAfterLast())
                {
                    String value = cursor.getString(1);
                    
                    // A row with a null value is skipped and leaves that field at UserInfo's
                    // default.
                    if (value == null)
                    {
                        cursor.moveToNext();
                        continue;
                    }
                    
                    int key = cursor.getInt(0);
                    
                    // Keys with no case here, such as 9 and 11, are ignored. Keys 13 and 14 go
                    // through Boolean.parseBoolean, so any text other than "true" in any case
                    // becomes false.
                    switch (key)
                    {
                        case 13:
                        {
                            logger.info("Uses braille display :" + value);
                            userInfo.setBrailleDisplayEnabled(Boolean.parseBoolean(value));
                            break;
                        }
                        case 14:
                        {
                            logger.info("Uses standard braille text speed :" + value);
                            userInfo.setBrailleSpeedStandard(Boolean.parseBoolean(value));
                            
                            break;
                        }
                        case 12:
                        {
                            // A non-numeric contrast makes parseInt throw; the catch below then
                            // ends the loop, and rows after it stay unread.
                            userInfo.setContrast(Integer.parseInt(value));
                            break;
                        }
                        
                        case 2:
                        {
                            userInfo.setUsername(value);
                            break;
                        }
                        case 3:
                        {
                            userInfo.setPassword(value);
                            break;
                        }
                        case 8:
                        {
                            userInfo.setDisplayName(value);
                            break;
                        }
                        case 5:
                        {
                            logger.info("Extracted language is:" + value);
                            userInfo.setLanguage(value);
                            
                            break;
                        }
                        case 10:
                        {
                            userInfo.setPhoneNumber(value);
                            break;
                        }
                        
                    }
                    // Reached on every row that was not skipped; the null-value branch above moves
                    // the cursor itself before continue.
                    cursor.moveToNext();
                }
            }
            catch (Exception e)
            {
                logger.error("Exception population preferences object=" + e.getMessage());
            }
            finally
            {
                cursor.close();
            }
        }
        
        return userInfo;
    }
    
    public boolean isRememberMe()
    {
        String whereClause = "KEY=?";
        
        String[] whereArgs = new String[]{String.valueOf(11)};
        
        boolean rememberMe = false;
        
        // Fresh query through getDatabase; only the first row with key 11 is read.
        Cursor c = getDatabase().query("preferences",
                null, whereClause, whereArgs, null, null, null);
        
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                String value = c.getString(c.getColumnIndexOrThrow("VALUE"));
                // The comparison ignores case, so "TRUE" and "true" both count, and any other text
                // reads as false.
                if (value.equalsIgnoreCase("true"))
                {
                    rememberMe = true;
                }
                else
                {
                    rememberMe = false;
                }
            }
        }
        if (c != null)
        {
            c.close();
        }
        return rememberMe;
    }
    
    /**
     * Check whether disclaimer is accepted or not.
     *
     * @return true if disclaimer is accepted, else false
     */
    public boolean isDisclaimerAccepted()
    {
        
        
        String whereClause = "KEY=?";
        
        String[] whereArgs = new String[]{String.valueOf(9)};
        
        boolean isDisclaimerAccepted = false;
        
        // Same pattern as isRememberMe but for key 9, the row setDisclaimerAccepted writes.
        Cursor c = getDatabase().query("preferences",
                null, whereClause, whereArgs, null, null, null);
        
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                String value = c.getString(c.getColumnIndexOrThrow("VALUE"));
                // setDisclaimerAccepted stores "TRUE", which this case-insensitive check accepts.
                if (value.equalsIgnoreCase("true"))
                {
                    isDisclaimerAccepted = true;
                }
                else
                {
                    isDisclaimerAccepted = false;
                }
            }
        }
        if (c != null)
        {
            c.close();
        }
        
        
        return isDisclaimerAccepted;
    }
    
    /**
     * Check if the user is currently logged in or not.
     *
     * @return true if the user is logged in, else false
     */
    public boolean isLoggedIn()
    {
        UserInfo info = getUserInfo();
        // The four fields come from preference keys 10, 3, 8 and 2; if any is missing or empty,
        // the user counts as logged out.
        return info != null && !TextUtils.isEmpty(info.getPhoneNumber()) && !TextUtils.isEmpty(info.getPassword()) && !TextUtils.isEmpty(info.getDisplayName()) && !TextUtils.isEmpty(info.getUsername());
    }
    
    /**
     * Clear all user history.
     *
     * @return true if the history is cleared
     */
    public boolean clearHistory()
    {
        
        
        try
        {
            // Deletes the history rows of every user, not only those of the current username.
            database.execSQL("DELETE FROM history;");
        }
        catch (SQLException sqle)
        {
            logger.info("Could not remove all history entries.");
            return false;
        }
        
        return true;
    }
    
    /**
     * Delete a specific entry from the user history.
     *
     * @param id id of history entry
     * @return true if the entry is deleted successfully, else false
     */
    public boolean deleteHistoryEntry(long id)
    {
        
        boolean success = false;
        
        try
        {
            // The id is appended to the SQL as a number; execSQL reports no row count, so an id
            // that matches nothing still returns true.
            database.execSQL("DELETE FROM history WHERE _ID = " + id + ";");
            
            success = true;
        }
        catch (SQLException sqle)
        {
            logger.info("Could not remove history entry " + id);
            success = false;
        }
        
        return success;
    }
    
    /**
     * Reset preferences except Disclaimer and Remember me accepted.
     * When remember me is set, the stored credentials are kept too.
     */
    public synchronized void resetPreferences()
    {
        // Read before the delete because, when it is false, the delete also removes key 11.
        boolean rememberMe = isRememberMe();
        
        String whereClause = "";
        
        if (rememberMe)
        {
            // Keeps keys 9, 11, 3 and 2 and deletes every other key.
            whereClause = "KEY!=9" +
                    AND + "KEY!=11" +
                    AND + "KEY!=3" +
                    AND + "KEY!=2";
            
            
        }
        else
        {
            // Only key 9 survives; the username, the password and the remember-me row are deleted
            // too.
            whereClause = "KEY!=9";
            
        }
        getDatabase().delete("preferences",
                whereClause, null);
        
        // Clears the cache so the next getUserInfo rebuilds from the rows that remain.
        userInfo = null;
        userInfoCache = null;
        
    }
    
    /**
     * Sets Remember me for next time.
     *
     * @param value the value indicating whether remember me will be in effect or not.
     */
    public void setRememberMe(boolean value)
    {
        ContentValues values = new ContentValues();
        logger.info("updated the Remember Me value to:" + value);
        long count = 0;
        
        try
        {
            values.put("KEY", 11);
            // Stored as "true" or "false", which isRememberMe compares without regard to case.
            values.put("VALUE", String.valueOf(value));
            
            // Updates first and inserts only when no row matched, so repeated calls keep one row;
            // after an insert, count holds the new row id rather than a row count.
            count = database.update("preferences", values,
                    "KEY=?",
                    new String[]{String.valueOf(11)});
            
            if (0 == count)
            {
                count = database.insertOrThrow("preferences", null, values);
            }
        }
        catch (Exception ex)
        {
            logger.error("Exception updating preferences:" + ex.getMessage());
        }
        
        logger.info("Number of preferences updated=" + count);
    }
    
    /**
     * Update the contact name in the history table.
     *
     * @param contactName the actual contact name
     * @param phoneNumber the phone number for which contact name in history will
     *                    need to be updated
     */
    public void updateContactName(final String contactName, final String phoneNumber)
    {
        // A null or empty number leaves the history table unchanged.
        if (!TextUtils.isEmpty(phoneNumber))
        {
            ContentValues values = new ContentValues();
            values.put("CONTACT_NAME", contactName);
            String SQL_MATCH_PHONE = "PHONE_NBR = ?";
            logger.debug("Updated value " + contactName + "for key CONTACT_NAME");
            // Renames every history row with exactly this number, across all users; the same
            // number written in another format does not match.
            database.update("history", values, SQL_MATCH_PHONE, new String[]{phoneNumber});
        }
    }
    
    /**
     * Update the contact name in the history table.
     *
     * @param contactUri    the contact data uri of the contact for which we need to update the name
     * @param contactId     the contact id of user contact for which need to
     *                      update the name in history table entries
     * @param contactNumber the phone number of the contact which is updated, so that we can update
     *                      the history audit name for those entries too having same phone number
     * @return true if update is successful, else false
     */
    public boolean updateContactFromUri(final Uri contactUri, final int contactId, final String contactNumber)
    {
        // The contact row is read through the application context's content resolver, and
        // try-with-resources closes the cursor on every exit.
        try (Cursor contactCursor = SprintIPRelayApplication.getAppContext().getContentResolver().query(contactUri, null, null, null, null))
        {
            if (contactCursor.moveToFirst())
            {
                // Find the contact name
                final int nameColumnIndex = contactCursor.getColumnIndexOrThrow("display_name");
                final String contactName = contactCursor.getString(nameColumnIndex);
                // contactId is compared with the history table's _ID column and appended to the
                // SQL as a number.
                final String sqlMatchContactId = "_ID = " + contactId;
                // Content values for update of history entries
                ContentValues values = new ContentValues();
                values.put("CONTACT_NAME", contactName);
                // With no number only the id condition applies; with a number, rows matching
                // either condition are renamed. For example, contactId 5 and number "555" give
                // "_ID = 5 OR PHONE_NBR = ?" bound to "555".
                String SQL_MATCH_PHONE = TextUtils.isEmpty(contactNumber) ? sqlMatchContactId : sqlMatchContactId + " OR PHONE_NBR = ?";
                String[] matchArgs = TextUtils.isEmpty(contactNumber) ? null : new String[]{contactNumber};
                logger.debug("Updated value " + contactName + "for key CONTACT_NAME");
                
                int rowsUpdated = database.update("history", values, SQL_MATCH_PHONE, matchArgs);
                // True only when at least one row changed; an empty contact cursor falls through
                // to the false below.
                return rowsUpdated > 0;
            }
        }
        catch (SQLException sqle)
        {
            logger.info("Could not update history record: " + sqle.getMessage());
            return false;
        }
        return false;
    }
    
    /**
     * Saves the user preferences to the database, updating the ones that already exist
     * and inserting the missing ones.
     *
     * @param input the UserInfo object which contains the data
     * @return true if the save is successful, else false
     */
    public synchronized boolean savePreferences(UserInfo input)
    {
        logger.info("updating all preferences");
        long result = 0;
        
        boolean success = false;
        
        try
        {
            // Text fields are written only when non-empty, so an empty input never overwrites a
            // stored value.
            if (!TextUtils.isEmpty(input.getUsername()))
            {
                if (hasPreference(2))
                {
                    // result adds up only update counts; inserts through addPreference add
                    // nothing, so a first save logs 0.
                    result += updatePreference(2, input.getUsername());
                }
                else
                {
                    addPreference(2, input.getUsername());
                }
                
            }
            
            
            if (!TextUtils.isEmpty(input.getPassword()))
            {
                if (hasPreference(3))
                {
                    result += updatePreference(3, input.getPassword());
                }
                else
                {
                    addPreference(3, input.getPassword());
                }
            }
            
            if (!TextUtils.isEmpty(input.getDisplayName()))
            {
                if (hasPreference(8))
                {
                    result += updatePreference(8, input.getDisplayName());
                }
                else
                {
                    addPreference(8, input.getDisplayName());
                }
            }
            
            if (!TextUtils.isEmpty(input.getPhoneNumber()))
            {
                if (hasPreference(10))
                {
                    result += updatePreference(10, input.getPhoneNumber());
                }
                else
                {
                    addPreference(10, input.getPhoneNumber());
                }
            }
            
            if (!TextUtils.isEmpty(input.getLanguage()))
            {
                if (hasPreference(5))
                {
                    result += updatePreference(5, input.getLanguage());
                }
                else
                {
                    addPreference(5, input.getLanguage());
                }
            }
            
            // Contrast and the two braille flags are always written, even when they hold UserInfo
            // defaults.
            if (hasPreference(12))
            {
                result += updatePreference(12,
                        String.valueOf(input.getContrast()));
                
            }
            else
            {
                addPreference(12,
                        String.valueOf(input.getContrast()));
            }
            
            if (hasPreference(13))
            {
                result += updatePreference(13,
                        String.valueOf(input.isBrailleDisplayEnabled()));
            }
            else
            {
                addPreference(13,
                        String.valueOf(input.isBrailleDisplayEnabled()));
            }
            
            if (hasPreference(14))
            {
                result += updatePreference(14,
                        String.valueOf(input.isBrailleSpeedStandard()));
            }
            else
            {
                addPreference(14,
                        String.valueOf(input.isBrailleSpeedStandard()));
            }
            // Dropping the cache makes the next getUserInfo read back the values just written.
            userInfo = null;
            success = true;
        }
        catch (Exception e)
        {
            // The writes share no transaction, so a failure partway leaves the earlier keys
            // already written.
            logger.error("Exception updating preferences:" + e.getMessage());
        }
        
        logger.info("Number of DB preferences updated=" + result);
        
        return success;
        
    }
    
    
    /**
     * Update the stored password.
     *
     * @param pwd the password which needs to be updated
     * @return true if update is successful else false. The cached user information is cleared
     * so that it is read again from the DB
     */
    public synchronized boolean updatePassword(final String pwd)
    {
        ContentValues values = new ContentValues();
        logger.info("updating Username and Pwd preferences");
        long result = 0;
        boolean success = false;
        try
        {
            values.put("VALUE", pwd);
            // When no key 3 row exists, the update matches 0 rows and inserts nothing; success
            // only records that no exception was thrown.
            result = database.update("preferences", values,
                    "KEY=?",
                    new String[]{new Integer(3).toString()});
            logger.debug(result + "Rows updated on update password");
            success = true;
        }
        catch (Exception e)
        {
            logger.error("Exception updating preferences:" + e.getMessage());
        }
        logger.info("Number of preferences updated=" + result);
        // Cleared on both outcomes, so the next getUserInfo reads the stored password again.
        userInfo = null;
        return success;
    }
    
    
}
