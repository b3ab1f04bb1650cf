/*
 * Holds a presenter's view and the requests it starts. attachView sets the view and makes the
 * presenter active; subclasses check isViewAttached before calling the view, so results arriving
 * after detach or while inactive are dropped. Requests registered with the add methods live in two
 * composites that detachView(true) clears together; clear unsubscribes or disposes their contents
 * but leaves both composites usable for later adds.
 */
package base;

import com.evdaro.trs.core.base.BaseResponse;
import com.evdaro.trs.core.conversation.entities.OnGoingCall;

import api.ApiError;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A screen's presenter: the view it talks to while attached and active, and the RxJava 1
 * subscriptions and RxJava 2 disposables of its requests, dropped when the view is detached.
 */
public abstract class BasePresenter<V> {

    protected V view;
    private boolean active;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Subscription searchSubscription;

    public void attachView(V view) {
        this.view = view;
        // Attaching always re-activates, even after setActive(false).
        active = true;
    }

    /** Drops the view; with unsubscribe, also every request still running. */
    public void detachView(boolean unsubscribe) {
        view = null;
        // With false only the view goes; requests keep running and their results are ignored
        // through isViewAttached.
        if (unsubscribe) {
            subscriptions.clear();
            disposables.clear();
            searchSubscription = null;
        }
    }

    /** While inactive (the screen paused or closing) the view is not called; attachView makes it active again. */
    public void setActive(boolean active) {
        this.active = active;
    }

    protected boolean isViewAttached() {
        return view != null && active;
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /** A new search replaces the one still running. */
    public void addSearchSubscription(Subscription subscription) {
        if (searchSubscription != null) {
            // CompositeSubscription.remove also unsubscribes what it removes, so the earlier
            // search is cancelled before the new one is added.
            subscriptions.remove(searchSubscription);
        }
        searchSubscription = subscription;
        subscriptions.add(subscription);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void unsubscribe(Disposable disposable) {
        // CompositeDisposable.remove disposes the disposable as well as dropping it.
        disposables.remove(disposable);
    }

    /**
     * Shows the error a call holds (a server status first, else the generic 700) once: it is
     * cleared after it is shown.
     */
    protected void showCallError(OnGoingCall call) {
        BaseResponse errorResponse = call.getErrorResponse();
        // A server status wins: a response whose status has code 401 shows fromCode(401); with no
        // status but getError non-null it shows fromCode(700); with neither, nothing is shown or
        // cleared.
        boolean serverError = errorResponse != null && errorResponse.getStatus() != null;
        if (isViewAttached() && view instanceof BaseView && (serverError || call.getError() != null)) {
            ((BaseView) view).showApiError(ApiError.fromCode(serverError ? errorResponse.getStatus().getCode() : 700));
            // Runs only after showing, so a call seen while the view is detached keeps its error
            // for a later try.
            call.setErrorResponse(null, null);
        }
    }
}
