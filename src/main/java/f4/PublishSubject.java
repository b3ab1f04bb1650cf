/*
 * The whole subscriber list is one immutable array in an AtomicReference, replaced by
 * compare-and-set on every add or remove, with two shared zero-length arrays as markers: EMPTY for
 * no subscribers, TERMINATED for done. subscribeActual wraps each Observer in a PublishDisposable
 * that points back here, so disposing it removes it; onNext walks whatever array is current;
 * onError and onComplete swap in TERMINATED and signal the array they swapped out. The markers are
 * compared by identity, so only these two instances count as a state.
 */
package f4;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Multicasts each event to the subscribers present at that moment. Anyone subscribing after
 * termination gets only the stored error or completion.
 */
public final class PublishSubject extends Subject {

  /**
   * Creates a new instance.
   * @return the new instance
   */
  public static PublishSubject create() {
    return new PublishSubject();
  }

  /** Current subscribers, or {@link #TERMINATED} once terminated. */
  final AtomicReference subscribers;

  /** Marks the terminated state. */
  static final PublishDisposable[] TERMINATED = new PublishDisposable[0];

  /** Marks the state without subscribers. */
  static final PublishDisposable[] EMPTY = new PublishDisposable[0];

  /** Error that terminated this instance, if any. */
  Throwable error;

  PublishSubject() {
      // Starts with no subscribers.
      this.subscribers = new AtomicReference(EMPTY);
  }

  @Override
  protected void subscribeActual(Observer t) {
        // The wrapper is both the handle the observer may dispose and the entry stored in the
        // array.
        final PublishDisposable ps = new PublishDisposable(t, this);
        // onSubscribe runs before the add, so the subscriber may dispose during it.
        t.onSubscribe(ps);
        if (add(ps)) {
            // if disposal happened during a successful add, the removal didn't work
            // so we need to do it again
            if (ps.isDisposed()) {
                remove(ps);
            }
        } else {
            // error is written before the state is swapped to TERMINATED, so a failed add sees the
            // error if one terminated this instance.
            Throwable ex = error;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }
  }

  boolean add(PublishDisposable ps) {
    for (;;) {
      final PublishDisposable[] current = (PublishDisposable[])subscribers.get();
      // Identity check: after termination no one is added, and the caller signals the stored
      // terminal event.
      if (current == TERMINATED) {
        return false;
      }
      final int len = current.length;
      // Copy-on-write: each change installs a new array, so onNext can iterate a snapshot without
      // locking.
      final PublishDisposable[] next = new PublishDisposable[len + 1];
      System.arraycopy(current, 0, next, 0, len);
      next[len] = ps;

      // The CAS fails if another thread changed the array since the read, and the loop retries:
      // two concurrent adds to [a] both build two-element arrays, one wins, the other rereads [a,
      // b] and installs [a, b, c].
      if (subscribers.compareAndSet(current, next)) {
        return true;
      }
    }
  }

  @SuppressWarnings("unchecked")
  void remove(PublishDisposable ps) {
    for (;;) {
      final PublishDisposable[] current = (PublishDisposable[])subscribers.get();
      // After termination the list is gone, so a dispose then removes nothing.
      if (current == TERMINATED || current == EMPTY) {
        return;
      }
      final int len = current.length;

      int j = -1;
      // Identity search for the first match; a subscriber already removed is not found and the
      // method returns.
      for (int i = 0; i < len; i++) {
          if (current[i] == ps) {
              j = i;
              break;
          }
      }

      if (j < 0) {
        return;
      }
      final PublishDisposable[] next;
      if (len == 1) {
          // The last removal goes back to the shared marker EMPTY. For example, removing index 1 of
          // 3 copies element 0 and then element 2.
          next = EMPTY;
      } else {
          next = new PublishDisposable[len - 1];
          // Copies the j elements before the hole, then the len-j-1 after it, shifted down: len 4
          // and j 0 copy nothing, then elements 1 to 3 into 0 to 2.
          System.arraycopy(current, 0, next, 0, j);
          System.arraycopy(current, j + 1, next, j, len - j - 1);
      }

      // Same retry as in add when another change got in first.
      if (subscribers.compareAndSet(current, next)) {
        return;
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onSubscribe(Disposable s) {
    // An upstream arriving after termination is disposed at once.
    if (subscribers.get() == TERMINATED) {
        // Before termination the upstream Disposable is kept by no one here and never disposed by
        // this subject.
        s.dispose();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onNext(Object t) {
    // requireNonNull throws NullPointerException, so no subscriber sees a null.
    ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
    // The array is read once: a subscriber added during the loop misses this value, one disposed
    // during it is skipped by its own check, and after termination the array is empty, so no one
    // receives it.
    for (PublishDisposable s : (PublishDisposable[])subscribers.get()) {
      s.onNext(t);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onError(Throwable t) {
    ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
    // A second error goes to RxJavaPlugins.onError instead of to subscribers.
    if (subscribers.get() == TERMINATED) {
      RxJavaPlugins.onError(t);
      return;
    }
    error = t;
    // getAndSet marks termination and hands back the last list in one step, so each subscriber
    // then present gets the error and later adds fail.
    for (PublishDisposable s : (PublishDisposable[])subscribers.getAndSet(TERMINATED)) {
      s.onError(t);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onComplete() {
    // A second completion is ignored silently, unlike a second error.
    if (subscribers.get() == TERMINATED) {
      return;
    }
    for (PublishDisposable s : (PublishDisposable[])subscribers.getAndSet(TERMINATED)) {
      s.onComplete();
    }
  }

  /**
   * The inherited boolean is the disposed flag: true once dispose has run.
   */
  static final class PublishDisposable extends AtomicBoolean
  implements Disposable {

    /** Receiver of the events. */
    final Observer downstream;

    /** Owner that this subscription is removed from on disposal. */
    final PublishSubject parent;

    PublishDisposable(Observer actual, PublishSubject parent) {
      this.downstream = actual;
      this.parent = parent;
    }

    @Override
    public void dispose() {
      // Only the first dispose removes the subscriber.
      if (compareAndSet(false, true)) {
        parent.remove(this);
      }
    }

    @Override
    public boolean isDisposed() {
      return get();
    }

    public void onNext(Object value) {
      // A disposed subscriber receives no further values.
      if (!get()) {
        downstream.onNext(value);
      }
    }

    public void onError(Throwable e) {
      // A disposed subscriber's error goes to RxJavaPlugins.onError rather than being dropped.
      if (get()) {
        RxJavaPlugins.onError(e);
      } else {
        downstream.onError(e);
      }
    }

    public void onComplete() {
      // Likewise, completion skips a disposed subscriber.
      if (!get()) {
        downstream.onComplete();
      }
    }
  }
}
