/*
 * Callbacks a stream consumer receives: its Subscription, items, an error, completion.
 */
package f5;

import org.reactivestreams.Subscription;

public interface Subscriber<T> {

    void onSubscribe(Subscription subscription);

    void onComplete();

    void onError(Throwable throwable);

    void onNext(T item);
}
