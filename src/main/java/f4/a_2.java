package f4;

import h3.t_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Multicasts each event to the subscribers present at that moment. Anyone subscribing after
 * termination gets only the stored error or completion.
 */
public final class a_2 extends c_2 {

  /**
   * Creates a new instance.
   * @return the new instance
   */
  public static a_2 i() {
    return new a_2();
  }

  /** Current subscribers, or {@link #f} once terminated. */
  final AtomicReference d;

  /** Marks the terminated state. */
  static final a_3[] f = new a_3[0];

  /** Marks the state without subscribers. */
  static final a_3[] g = new a_3[0];

  /** Error that terminated this instance, if any. */
  Throwable e;

  a_2() {
      this.d = new AtomicReference(g);
  }

  @Override
  protected void subscribeActual(t_2 t) {
        final a_3 ps = new a_3(t, this);
        // onSubscribe runs before the add, so the subscriber may dispose during it.
        t.onSubscribe(ps);
        if (h(ps)) {
            // if disposal happened during a successful add, the removal didn't work
            // so we need to do it again
            if (ps.isDisposed()) {
                j(ps);
            }
        } else {
            // e is written before the state is swapped to f, so a failed add sees the error if one
            // terminated this instance.
            Throwable ex = e;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }
  }

  boolean h(a_3 ps) {
    for (;;) {
      final a_3[] current = (a_3[])d.get();
      if (current == f) {
        return false;
      }
      final int len = current.length;
      // Copy-on-write: each change installs a new array, so onNext can iterate a snapshot without
      // locking.
      final a_3[] next = new a_3[len + 1];
      System.arraycopy(current, 0, next, 0, len);
      next[len] = ps;

      if (d.compareAndSet(current, next)) {
        return true;
      }
    }
  }

  @SuppressWarnings("unchecked")
  void j(a_3 ps) {
    for (;;) {
      final a_3[] current = (a_3[])d.get();
      if (current == f || current == g) {
        return;
      }
      final int len = current.length;

      int j = -1;
      for (int i = 0; i < len; i++) {
          if (current[i] == ps) {
              j = i;
              break;
          }
      }

      if (j < 0) {
        return;
      }
      final a_3[] next;
      if (len == 1) {
          // The last removal goes back to the shared empty marker g. For example, removing index 1
          // of 3 copies element 0 and then element 2.
          next = g;
      } else {
          next = new a_3[len - 1];
          System.arraycopy(current, 0, next, 0, j);
          System.arraycopy(current, j + 1, next, j, len - j - 1);
      }

      if (d.compareAndSet(current, next)) {
        return;
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onSubscribe(k3.b_2 s) {
    // An upstream arriving after termination is disposed at once.
    if (d.get() == f) {
        s.dispose();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onNext(Object t) {
    o3.b_2.e(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");
    for (a_3 s : (a_3[])d.get()) {
      s.c(t);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onError(Throwable t) {
    o3.b_2.e(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
    // A second error goes to d4.a_2.s instead of to subscribers.
    if (d.get() == f) {
      d4.a_2.s(t);
      return;
    }
    e = t;
    for (a_3 s : (a_3[])d.getAndSet(f)) {
      s.b(t);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onComplete() {
    if (d.get() == f) {
      return;
    }
    for (a_3 s : (a_3[])d.getAndSet(f)) {
      s.a();
    }
  }

  static final class a_3 extends AtomicBoolean
  implements k3.b_2 {

    /** Receiver of the events. */
    final t_2 d;

    /** Owner that this subscription is removed from on disposal. */
    final a_2 e;

    a_3(t_2 actual, a_2 parent) {
      this.d = actual;
      this.e = parent;
    }

    @Override
    public void dispose() {
      // Only the first dispose removes the subscriber.
      if (compareAndSet(false, true)) {
        e.j(this);
      }
    }

    @Override
    public boolean isDisposed() {
      return get();
    }

    public void c(Object value) {
      if (!get()) {
        d.onNext(value);
      }
    }

    public void b(Throwable e) {
      // A disposed subscriber's error goes to d4.a_2.s rather than being dropped.
      if (get()) {
        d4.a_2.s(e);
      } else {
        d.onError(e);
      }
    }

    public void a() {
      if (!get()) {
        d.onComplete();
      }
    }
  }
}
