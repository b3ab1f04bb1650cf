/*
 * Reflective view of a callable: its parameters, return and type parameters, visibility and
 * modifiers, and invocation with positional or named arguments.
 */
package reflect;

import java.util.List;
import java.util.Map;

public interface KCallable extends ReflectElement {
    List getParameters();
    
    KType getReturnType();
    
    List getTypeParameters();
    
    Visibility getVisibility();
    
    boolean isAbstract();
    
    boolean isFinal();
    
    boolean isOpen();
    
    boolean isSuspend();
    
    Object call(Object... args);
    
    Object callBy(Map args);
}
