package f5;

public interface b_2<T> {

    void a(c_2 subscription);

    void onComplete();

    void onError(Throwable throwable);

    void onNext(T item);
}
