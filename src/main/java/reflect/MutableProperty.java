/*
 * Adds a setter, which is also a Transform, to a readable property descriptor.
 */
package reflect;

import functions.Transform;

public interface MutableProperty extends ReadOnlyProperty, PropertyDescriptor {
    Setter getSetter();
    
    interface Setter extends PropertySetter, Transform {
    
    }
}
