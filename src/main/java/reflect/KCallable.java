package reflect;

import java.util.List;
import java.util.Map;

public interface Callable2 extends ReflectElement {
    List getParameters();
    
    FunctionDescriptor getReturnType();
    
    List getTypeParameters();
    
    Visibility getVisibility();
    
    boolean isAbstract();
    
    boolean isFinal();
    
    boolean isOpen();
    
    boolean isSuspend();
    
    Object call(Object... args);
    
    Object callBy(Map args);
}
