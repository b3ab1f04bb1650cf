/*
 * Lists the visibility levels a declaration can have, from public to private; an EntryList is
 * built from values() once, when the enum loads.
 */
package reflect;

import enums.EntryList;
import enums.EntryLists;

public enum Visibility {
    /**
     * Visible to everyone.
     */
    PUBLIC,
    
    /**
     * Visible inside derived classes.
     */
    PROTECTED,
    
    /**
     * Visible inside a module.
     */
    INTERNAL,
    
    /**
     * Visible inside a file or a class (for members).
     */
    PRIVATE,
    ;
    
    private static final EntryList entries = EntryLists.fromArray(values());
    
    
}
