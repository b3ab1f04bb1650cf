/*
 * Base type for objects that receive events as an Observer and republish them as an Observable.
 * toSerialized gives a wrapper that tolerates concurrent Observer calls.
 */
package f4;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Represents an Observer and an Observable at the same time.
 */
public abstract class Subject extends Observable implements Observer {
    /**
     * Wraps this instance and serializes the calls to the onSubscribe, onNext, onError and
     * onComplete methods, making them thread-safe.
     * @return the wrapped instance
     */
    public final Subject toSerialized() {
        // Wrapping is idempotent: an already serialized instance is returned unchanged, never
        // wrapped twice.
        if (this instanceof SerializedSubject) {
            return this;
        }
        // The wrapper keeps this as its delegate, so subscribers still attach here.
        return new SerializedSubject(this);
    }
}
