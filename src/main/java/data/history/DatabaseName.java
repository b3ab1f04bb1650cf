/*
 * Fixes the database file name once, when the class loads. It uses the "database" property when
 * storage permission is granted and that property is non-empty, and otherwise keeps the default;
 * getName always returns that fixed value.
 */
package data.history;

import android.text.TextUtils;

import app.incomingcall.Permissions;
import app.incomingcall.PropertiesLoader;

public abstract class DatabaseName {
    
    private static String name;
    
    
    static {
        // default name, replaced by the "database" property when it can be read
        name =  "data";
        
        String dbFile = null;
        if (Permissions.hasStoragePermission()) {
            dbFile = PropertiesLoader.getInstance().getProperty("database");
            
        }
        if (!TextUtils.isEmpty(dbFile)) {
            name = dbFile;
        }
    }
    
    public static String getName() {
        return name;
    }
    
    
}
