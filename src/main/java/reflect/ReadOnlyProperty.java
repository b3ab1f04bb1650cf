/*
 * Describes a property read without a receiver, through get, its delegate or a Producer getter.
 */
package reflect;

import functions.Producer;

public interface ReadOnlyProperty extends PropertyDescriptor, Producer {
    Object getDelegate();
    
    Object get();
    
    Getter getGetter();
    
    interface Getter extends Accessor, Producer {
    
    }
}
