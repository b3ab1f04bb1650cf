package scheduler.hooks;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.functions.Function;

/**
 * Hooks that let installed handlers create or replace schedulers.
 */
@SuppressWarnings("rawtypes")
public abstract class SchedulerHooks {

    /**
     * Callers read this into a local once, so a concurrent reset cannot slip between the null
     * check and the call.
     */
    private static volatile Function<Callable, Scheduler> initHandler;

    private static volatile Function<Scheduler, Scheduler> schedulerHandler;

    /**
     * Any Throwable from the handler, checked or unchecked, is passed to
     * ExceptionHelper.wrapOrThrow and the result is rethrown, so callers need no throws clause.
     */
    static Object applyHook(Function f, Object t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * A null result from the init handler is rejected here, unlike onScheduler, which returns
     * whatever its handler gives back.
     */
    static Scheduler applyCallableHook(Function<Callable, Scheduler> f, Callable<Scheduler> c) {
        Scheduler s = (Scheduler)applyHook(f, c);
        if (s == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return s;
    }

    /**
     * The NullPointerException for a null result is thrown inside the try, so it too goes through
     * ExceptionHelper.wrapOrThrow.
     */
    static Scheduler callCallableHook(Callable<Scheduler> c) {
        try {
            Scheduler d = c.call();
            if (d == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return d;
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * Creates a scheduler from the given callable, passing it through the init handler if one is set.
     * @param scheduler supplies the scheduler
     * @return the created scheduler
     */
    public static Scheduler initScheduler(Callable<Scheduler> scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The handler is read once, so the null check and the call below see the same value.
        Function<Callable, Scheduler> f = initHandler;
        if (f == null) {
            return callCallableHook(scheduler);
        }
        return applyCallableHook(f, scheduler);
    }

    /**
     * Passes the scheduler through the scheduler handler if one is set.
     * @param scheduler the scheduler to pass on
     * @return the value returned by the handler, or the given scheduler when no handler is set
     */
    public static Scheduler onScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        Function<Scheduler, Scheduler> f = schedulerHandler;
        if (f == null) {
            return scheduler;
        }
        // The handler's result is returned as is, with no null check.
        return (Scheduler)applyHook(f, scheduler);
    }
}
