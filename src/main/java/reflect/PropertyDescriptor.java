/*
 * Describes a callable property that reports const and lateinit flags and nests an accessor type.
 */
package reflect;

public interface PropertyDescriptor extends KCallable {
    boolean isConst();
    
    boolean isLateinit();
    
    interface Accessor extends SuspendableCallable {
    
    }
}
