/*
 * Combines KCallable and FunctionBase and declares isSuspend again so both parents share one
 * method.
 */
package reflect;

import core.FunctionBase;

public interface SuspendableCallable extends KCallable, FunctionBase {
    @Override
    boolean isSuspend();
}
