package f4;

import h3.n_2;
import h3.t_2;

/**
 * Represents an Observer and an Observable at the same time.
 */
public abstract class c_2 extends n_2 implements t_2 {
    /**
     * Wraps this instance and serializes the calls to the onSubscribe, onNext, onError and
     * onComplete methods, making them thread-safe.
     * @return the wrapped instance
     */
    public final c_2 g() {
        // Wrapping is idempotent: an already serialized instance is returned unchanged, never
        // wrapped twice.
        if (this instanceof b_2) {
            return this;
        }
        return new b_2(this);
    }
}
