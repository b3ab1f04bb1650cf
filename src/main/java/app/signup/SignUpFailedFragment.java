/*
 * Lets a user whose sign-up failed enter a three-digit area code and retry reserving a number, or
 * contact support. The fragment renders the screen and forwards input. The retry button and the
 * keyboard's done action both go to the presenter, which calls submitAreaCode to read the field.
 * The presenter then drives the loading dialog, errors and navigation through the SignUpFailedView
 * methods. The presenter is created with the view in onCreateView and detached in onDestroyView.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdaro.trs.R;

import app.notify.LoadingDialog;

import nextstep.NextStepFragment;

import base.BaseFragment;

import dialog.MessageDialog;

import api.ApiError;

import activity.ActivityCallbacks;

/**
 * @class SignUpFailedFragment
 * Sign up failed fragment to retry sign up
 *
 */
public class SignUpFailedFragment extends BaseFragment implements View.OnClickListener, SignUpFailedView {

    /**
     * Set in onAttach, which runs before onCreateView, so bindViews can use it for strings and the
     * loading dialog.
     */
    private Context context;
    private Button contactSupportButton;
    private Button retryButton;
    private EditText areaCodeInput;
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    /**
     * Stays null unless the attaching context implements ActivityCallbacks.
     */
    private ActivityCallbacks host;
    private SignUpPresenter presenter;

    private void setListeners() {
        contactSupportButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        areaCodeInput.setOnEditorActionListener(((v, actionId, event) -> onEditorAction(v, actionId, event)));
    }

    private void createPresenter() {
        presenter = new SignUpPresenter();
        presenter.attachView(this);
    }

    /**
     * Returning false leaves the action unconsumed, so the editor's default done handling still
     * runs after the retry starts.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            presenter.onRetry();
        }
        return false;
    }

    private void bindViews(View v) {
        getActivity().setTitle(getString(R.string.sign_up_failed));
        TextView title = v.findViewById(R.id.toolbar_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setText(context.getResources().getString(R.string.sign_up_failed));
        v.findViewById(R.id.btnBack).setOnClickListener(view -> onBackClicked(view));
        areaCodeInput = v.findViewById(R.id.et_area_code);
        contactSupportButton = v.findViewById(R.id.button_contact_support);
        retryButton = v.findViewById(R.id.button_retry);
        loadingDialog = new LoadingDialog(context);
        setListeners();
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    @Override
    public void showAreaCodeNotAllowed() {
        areaCodeInput.setError(getString(R.string.area_code_not_allowed));
    }

    @Override
    public void showLoadingDialog(int titleResource, int messageResource) {
        // The isShowing checks keep repeated show or hide calls from the presenter from stacking a
        // second dialog or dismissing one that is not showing.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Reached through presenter.onRetry; the raw text goes back for validation, so an empty field
     * arrives as an empty string and fails the three-character check.
     */
    @Override
    public void submitAreaCode() {
        presenter.onAreaCodeEntered(areaCodeInput.getText().toString());
    }

    @Override
    public void showNoNumberDialog() {
        messageDialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.ERROR).setMessage(getString(R.string.no_number_message)).setTitle(getString(R.string.no_number_dialog_title)).setPositiveButton(getString(R.string.dialog_positive_OK)).build();
        messageDialog.show(getFragmentManager(), "");
    }

    /**
     * Hands the stored user name and the reserved number to the next screen as arguments, then
     * asks the host activity to show it.
     */
    @Override
    public void showNextSteps(String userName, String userNumber) {
        NextStepFragment nextStepFragment = new NextStepFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SELF_NUMBER", userNumber);
        bundle.putString("USERNAME", userName);
        nextStepFragment.setArguments(bundle);
        host.showFragment(nextStepFragment, true);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void hideLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(ApiError error, MessageDialog.AlertInfo alertInfo) {
        // Code 203 arrives only after the number is already stored, so confirming its alert reads
        // that number back through loadNpaNumber and continues to next steps. Every other code,
        // including the 700 the presenter uses for unexpected failures, shows an error dialog
        // whose confirmation finishes the activity.
        if (203 == error.getCode()) {
            super.showAlertDialog(getString(R.string.register_address), error.getMessage(), new MessageDialog.AlertListener(){
                @Override
                public void onConfirm() {
                    super.onConfirm();
                    presenter.loadNpaNumber();
                }
            });
        } else {
            super.showErrorDialog(error, new MessageDialog.AlertListener() {
                @Override
                public void onConfirm() {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        if (context instanceof ActivityCallbacks) {
            host = (ActivityCallbacks) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // Back has its own listener from bindViews, so only the two buttons registered in
        // setListeners arrive here.
        switch (view.getId()) {
            case R.id.button_contact_support:
                contactSupport();
                break;
            case R.id.button_retry:
                presenter.onRetry();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_failed, container, false);
        // Views are bound before the presenter exists; the listeners only reach the presenter on
        // user input, which cannot come before the view is returned.
        bindViews(view);
        createPresenter();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter belongs to this view: late answers must not reach a fragment whose view is
        // gone, and the number request still running is dropped with its loading dialog.
        presenter.detachView(true);
        hideLoadingDialog();
        super.onDestroyView();
    }
}
