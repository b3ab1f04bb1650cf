/*
 * Wraps another Subject so that calls to its Observer methods from several threads reach it one at
 * a time and in order, while subscribers attach straight to the wrapped instance. The first caller
 * to find emitting false delivers its call outside the lock. Callers arriving meanwhile store
 * their call in queue as a NotificationLite value and return at once. The delivering thread then
 * runs emitLoop, which replays the queue through test until it is empty. The volatile done flag
 * lets calls after a terminal event be rejected without taking the lock.
 */
package f4;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Serializes access to the onSubscribe, onNext, onError and onComplete methods of another Subject.
 */
final class SerializedSubject extends Subject
        implements AppendOnlyLinkedArrayList.NonThrowingPredicate {

        /** Wrapped instance. */
        final Subject actual;

        /** Whether a call is currently being delivered. */
        boolean emitting;
        /** Notifications queued while another call is delivered. */
        AppendOnlyLinkedArrayList queue;

        /** Whether a terminal event was received. */
        volatile boolean done;

        SerializedSubject(final Subject actual) {
            this.actual = actual;
        }

        @Override
        protected void subscribeActual(Observer t) {
            // Only the Observer side is serialized; subscription is passed through untouched.
            actual.subscribe(t);
        }

        @Override
        public void onSubscribe(Disposable s) {
            boolean cancel;
            // Checks the volatile flag without the lock first, then repeats the check under the
            // lock.
            if (!done) {
                synchronized (this) {
                    if (done) {
                        cancel = true;
                    } else {
                        // Another call is being delivered. This call is queued and returns, and
                        // the delivering thread replays it in emitLoop.
                        if (emitting) {
                            AppendOnlyLinkedArrayList q = queue;
                            if (q == null) {
                                // The queue is created only when calls overlap.
                                q = new AppendOnlyLinkedArrayList(4);
                                queue = q;
                            }
                            // Queued values are NotificationLite wrappers, so one queue can hold
                            // disposables, items and terminal events, and test can replay each
                            // kind.
                            q.add(NotificationLite.disposable(s));
                            return;
                        }
                        emitting = true;
                        cancel = false;
                    }
                }
            } else {
                cancel = true;
            }
            if (cancel) {
                // Once terminated, a new upstream is disposed rather than passed on.
                s.dispose();
            } else {
                // emitLoop must follow the delivery, because emitting stays true until emitLoop
                // finds the queue empty and clears it; without the drain, calls queued during
                // delivery would never arrive.
                actual.onSubscribe(s);
                emitLoop();
            }
        }

        @Override
        public void onNext(Object t) {
          // The unlocked read of the volatile flag is only a fast path; it is repeated under the
          // lock because another thread may terminate in between.
          if (done) {
            return;
          }
          synchronized (this) {
            if (done) {
              return;
            }
            if (emitting) {
              AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                // add appends, so items queued by competing threads are replayed in the order they
                // took the lock.
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
          }
          actual.onNext(t);
          emitLoop();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // An error after termination goes to the global handler rather than to actual,
                // which has already terminated; a late onNext or onComplete is ignored instead.
                RxJavaPlugins.onError(t);
                return;
            }
            boolean reportError;
            synchronized (this) {
                if (done) {
                    reportError = true;
                } else {
                    // Set under the lock so that any later call stops at the early check.
                    done = true;
                    if (emitting) {
                        AppendOnlyLinkedArrayList q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList(4);
                            queue = q;
                        }
                        // setFirst puts the error at the head of the queue, so the drain reaches
                        // it before queued items. acceptFull stops after a terminal event, so
                        // items behind it are not delivered. onComplete appends instead, so
                        // earlier items still go first.
                        q.setFirst(NotificationLite.error(t));
                        return;
                    }
                    reportError = false;
                    emitting = true;
                }
            }
            if (reportError) {
              RxJavaPlugins.onError(t);
            } else {
              // No drain is needed after a terminal event because nothing may follow it.
              actual.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
                if (emitting) {
                    AppendOnlyLinkedArrayList q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList(4);
                        queue = q;
                    }
                    // Appended after any pending items, so an item queued before completion is
                    // still delivered ahead of it.
                    q.add(NotificationLite.complete());
                    return;
                }
                emitting = true;
            }
            actual.onComplete();
        }

        /** Delivers the queued notifications until none are left. */
        void emitLoop() {
            // Swaps the whole queue out under the lock and delivers it outside the lock. This
            // repeats until no new calls were queued in the meantime.
            for (;;) {
                AppendOnlyLinkedArrayList q;
                synchronized (this) {
                    q = queue;
                    if (q == null) {
                        // Cleared under the same lock as the empty check. A racing caller
                        // therefore either queued before this point and is drained, or delivers
                        // its call itself.
                        emitting = false;
                        return;
                    }
                    queue = null;
                }

                // forEachWhile calls test on each queued notification and stops early when test
                // returns true, which acceptFull does for an error or completion. Calls arriving
                // during this pass see emitting still true and land in a fresh queue for the next
                // turn.
                q.forEachWhile(this);
            }
        }

        @Override
        public boolean test(Object o) {
            // acceptFull calls the matching method of actual (onSubscribe, onNext, onError or
            // onComplete) and reports whether the notification was terminal.
            return NotificationLite.acceptFull(o, actual);
        }
    }
