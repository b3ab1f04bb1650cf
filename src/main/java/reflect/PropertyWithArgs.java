/*
 * Describes a property read from a given object, either directly, through its delegate or through
 * a Transform getter.
 */
package reflect;

import functions.Transform;

public interface PropertyWithArgs extends PropertyDescriptor, Transform {
    Object getDelegate(Object obj);
    
    Object get(Object obj);
    
    ArgsGetter getGetter();
    
    interface ArgsGetter extends Accessor, Transform {
    
    }
}
