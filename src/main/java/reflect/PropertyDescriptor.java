package reflect;

public interface PropertyDescriptor extends Callable2 {
    boolean isConst();
    
    boolean isLateinit();
    
    interface Accessor extends SuspendableCallable {
    
    }
}
