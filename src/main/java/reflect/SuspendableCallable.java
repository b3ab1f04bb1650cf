package reflect;

import core.FunctionBase;

public interface SuspendableCallable extends Callable2, FunctionBase {
    @Override
    boolean isSuspend();
}
