package base;

/**
 * The second base of the view interfaces (the registration steps', the conversation's and the
 * call history's): what BaseView holds.
 */
public interface BasePresenter2 extends BaseView {
}
