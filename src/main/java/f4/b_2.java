package f4;

import a4.m_2;

import h3.t_2;

/**
 * Serializes access to the onSubscribe, onNext, onError and onComplete methods of another c_2.
 */
final class b_2 extends c_2 implements a4.a_2.a_3 {

        /** Wrapped instance. */
        final c_2 d;

        /** Whether a call is currently being delivered. */
        boolean e;
        /** Notifications queued while another call is delivered. */
        a4.a_2 f;

        /** Whether a terminal event was received. */
        volatile boolean g;

        b_2(final c_2 actual) {
            this.d = actual;
        }

        @Override
        protected void subscribeActual(t_2 t) {
            d.subscribe(t);
        }

        @Override
        public void onSubscribe(k3.b_2 s) {
            boolean cancel;
            // Checks the volatile flag without the lock first, then repeats the check under the
            // lock.
            if (!g) {
                synchronized (this) {
                    if (g) {
                        cancel = true;
                    } else {
                        // Another call is being delivered. This call is queued and returns, and
                        // the delivering thread replays it in h.
                        if (e) {
                            a4.a_2 q = f;
                            if (q == null) {
                                // The queue is created only when calls overlap.
                                q = new a4.a_2(4);
                                f = q;
                            }
                            q.b(m_2.d(s));
                            return;
                        }
                        e = true;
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
                d.onSubscribe(s);
                h();
            }
        }

        @Override
        public void onNext(Object t) {
          if (g) {
            return;
          }
          synchronized (this) {
            if (g) {
              return;
            }
            if (e) {
              a4.a_2 q = f;
                if (q == null) {
                    q = new a4.a_2(4);
                    f = q;
                }
                q.b(m_2.j(t));
                return;
            }
            e = true;
          }
          d.onNext(t);
          h();
        }

        @Override
        public void onError(Throwable t) {
            if (g) {
                d4.a_2.s(t);
                return;
            }
            boolean reportError;
            synchronized (this) {
                if (g) {
                    reportError = true;
                } else {
                    // Set under the lock so that any later call stops at the early check.
                    g = true;
                    if (e) {
                        a4.a_2 q = f;
                        if (q == null) {
                            q = new a4.a_2(4);
                            f = q;
                        }
                        Object err = m_2.e(t);
                        q.d(err);
                        return;
                    }
                    reportError = false;
                    e = true;
                }
            }
            if (reportError) {
              d4.a_2.s(t);
            } else {
              // No drain is needed after a terminal event because nothing may follow it.
              d.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (g) {
                return;
            }
            synchronized (this) {
                if (g) {
                    return;
                }
                g = true;
                if (e) {
                    a4.a_2 q = f;
                    if (q == null) {
                        q = new a4.a_2(4);
                        f = q;
                    }
                    Object complete = m_2.c();
                    q.b(complete);
                    return;
                }
                e = true;
            }
            d.onComplete();
        }

        /** Delivers the queued notifications until none are left. */
        void h() {
            // Swaps the whole queue out under the lock and delivers it outside the lock. This
            // repeats until no new calls were queued in the meantime.
            for (;;) {
                a4.a_2 q;
                synchronized (this) {
                    q = f;
                    if (q == null) {
                        // Cleared under the same lock as the empty check. A racing caller
                        // therefore either queued before this point and is drained, or delivers
                        // its call itself.
                        e = false;
                        return;
                    }
                    f = null;
                }

                q.c(this);
            }
        }

        @Override
        public boolean a(Object o) {
            return m_2.b(o, d);
        }
    }
