/*
 * Implements the security registration screen. It reads the user ID, password, confirmation,
 * question and answer fields, forwards focus, keyboard and click events to a
 * RegistrationPresenter, and shows the presenter's results as field errors, icons, spinners and
 * dialogs. onAttach stores the context and host callbacks. onCreateView then binds every view and
 * listener before creating the presenter, which at once requests the question list. Calls that
 * need the whole form get a fresh RegistrationForm from buildRequest. The questions list and
 * questionCodes map, filled by showSecurityQuestions, are what buildRequest uses to turn the
 * selected text back into a question code.
 */
package app.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.address.RegistrationAddressFragment;
import app.incomingcall.AppLogger;
import app.incomingcall.RelayUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.evdaro.trs.R;

import model.RegistrationForm;

import email.verification.EmailVerificationFragment;

import base.BaseFragment;

import dialog.MessageDialog;

import api.ApiError;

import activity.ActivityCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registration step for user ID, password and security question.
 */

public class RegistrationSecurityFragment extends BaseFragment implements RegistrationView, View.OnClickListener {
    private static AppLogger LOG = AppLogger.forClass(RegistrationSecurityFragment.class);
    private EditText userNameInput;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;
    private Spinner questionsSpinner;
    private EditText answerInput;
    private Button nextButton;
    private ImageView backButton;
    private Button supportButton;
    private Context context;
    /**
     * Backed by the questions list itself, so adding to that list and notifying the adapter
     * updates the spinner.
     */
    private ArrayAdapter questionsAdapter;
    /**
     * The spinner entries: index 0 is the prompt, and the rest are question texts in the order the
     * server sent them.
     */
    private List questions;
    private RegistrationPresenter presenter;
    /**
     * Holds the most recent dialog built by showProgress or a rules dialog, and dismissProgress
     * closes whatever is stored here.
     */
    private MessageDialog dialog;
    private ProgressBar securityQuestionsProgress;
    private ProgressBar userIdProgress;
    private ImageView userIdAvailableIcon;
    private ImageView passwordInfoIcon;
    private ImageView userIdInfoIcon;
    /**
     * Maps each question code, as an int, to its question text; buildRequest searches it by value
     * to recover the code.
     */
    private Map questionCodes;

    /**
     * Host callbacks used to change screens; set in onAttach only when the host implements
     * ActivityCallbacks.
     */
    private ActivityCallbacks listener;

    private final View.OnFocusChangeListener focusListener = (this::onUserIdFocusChanged);

    /**
     * Shared by the user ID and answer fields. Next is recomputed only when the trimmed text is
     * non-empty, so clearing a field does not refresh Next here.
     */
    private final TextWatcher textWatcher = (new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            if (editable.toString().trim().length() > 0) {
                presenter.updateNextButton(buildRequest());
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }
    });


    /**
     * The password fields get no text watcher. They affect Next through validation on focus loss,
     * which can end in clearPasswordError or clearConfirmError, both of which recompute Next.
     */
    private void bindListeners() {
        this.confirmPasswordLayout.getEditText().setOnEditorActionListener(this::onConfirmEditorAction);
        this.userNameInput.setOnFocusChangeListener(focusListener);
        this.userNameInput.addTextChangedListener(textWatcher);
        this.nextButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.supportButton.setOnClickListener(this);
        this.answerInput.addTextChangedListener(textWatcher);
        this.confirmPasswordLayout.getEditText().setOnFocusChangeListener(this::onConfirmFocusChanged);
        this.questionsSpinner.setOnTouchListener(this::onSpinnerTouch);
        this.passwordLayout.getEditText().setOnFocusChangeListener(this::onPasswordFocusChanged);
        this.answerInput.setOnEditorActionListener(this::onAnswerEditorAction);
        this.userIdInfoIcon.setOnClickListener(this::onUserIdInfoClicked);
        this.passwordInfoIcon.setOnClickListener(this::onPasswordInfoClicked);

    }

    /**
     * All text is trimmed. A question counts only when the list has entries and the selection is
     * past the prompt at position 0; otherwise the code is -1 and the answer is left unset.
     */
    private RegistrationForm buildRequest() {
        RegistrationForm form = new RegistrationForm();
        form.setUserName(this.userNameInput.getText().toString().trim());
        form.setPassword(this.passwordLayout.getEditText().getText().toString().trim());
        form.setConfirmPassword(this.confirmPasswordLayout.getEditText().getText().toString().trim());
        if (this.questions.size() > 0 && this.questionsSpinner.getSelectedItemPosition() > 0
                && this.questionsSpinner.getSelectedItem() != null) {
            // The code is recovered by looking up the selected text in questionCodes. For example,
            // if code 5 maps to the chosen text, the form gets 5.
            int code = ((Integer) RelayUtils.findKeyByValue(questionCodes, this.questionsSpinner.getSelectedItem().toString())).intValue();
            LOG.debug("" + code);
            form.setSecurityQuestionCode(code);
            form.setSecurityAnswer(this.answerInput.getText().toString().trim());
        } else {
            form.setSecurityQuestionCode(-1);
        }

        return form;
    }

    /**
     * questionCodes is created before the presenter so the question response has a map to fill.
     * The view is attached before loading so the list spinner can show at once.
     */
    private void initPresenter() {
        questionCodes = new HashMap<String, String>();
        this.presenter = new RegistrationPresenter();
        this.presenter.attachView(this);
        this.presenter.loadSecurityQuestions();
    }

    private void bindViews(View view) {
        initBaseViews(view);
        getActivity().setTitle(getString(R.string.registration_security));
        bindProgressSteps(view);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(context.getString(R.string.registration_security));
        supportButton = view.findViewById(R.id.btnSupport);
        supportButton.setText(context.getResources().getString(R.string.contact_support_label));

        // Touching empty space on the screen hides the keyboard.
        view.findViewById(R.id.root_layout_security).setOnTouchListener(this::onLayoutTouch);
        userNameInput = view.findViewById(R.id.et_register_user_name);
        passwordLayout = view.findViewById(R.id.ti_layout_register_password);
        confirmPasswordLayout = view.findViewById(R.id.ti_layout_register_confirm_password);
        questionsSpinner = view.findViewById(R.id.security_questions);
        answerInput = view.findViewById(R.id.et_register_security_answer);
        nextButton = view.findViewById(R.id.registration_next_step_two);

        backButton = view.findViewById(R.id.btnBack);
        securityQuestionsProgress = view.findViewById(R.id.security_questions_progress);
        userIdProgress = view.findViewById(R.id.user_id_available_progress);
        userIdAvailableIcon = view.findViewById(R.id.user_id_available);
        userIdInfoIcon = view.findViewById(R.id.user_id_info);
        passwordInfoIcon = view.findViewById(R.id.password_info);
        userIdInfoIcon.setVisibility(View.VISIBLE);
        passwordInfoIcon.setVisibility(View.VISIBLE);
        userIdAvailableIcon.setVisibility(View.GONE);
        questions = new ArrayList();
        // The spinner stays disabled until showSecurityQuestions has filled it.
        questionsSpinner.setEnabled(false);
        questionsAdapter = new ArrayAdapter(context, R.layout.layout_security_question_item, questions);
        questionsSpinner.setAdapter(questionsAdapter);
        bindListeners();
    }

    /**
     * Opens the security question list unless the confirm password has an error.
     */
    private void onConfirmClicked(TextView view) {
        if (confirmPasswordLayout.getEditText().getError() != null) {
            confirmPasswordLayout.getEditText().requestFocus();
        } else {
            RelayUtils.hideKeyboard(getContext(), view);
            questionsSpinner.performClick();
        }
    }

    /**
     * Handles press of keyboard's next button.
     */
    private boolean onConfirmEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Clearing focus fires onConfirmFocusChanged, so the passwords are validated before
            // the delayed check reads the confirm field's error.
            confirmPasswordLayout.getEditText().clearFocus();
            // After 500 ms, onConfirmClicked either returns focus to the confirm field or opens
            // the question list.
            confirmPasswordLayout.getEditText().postDelayed(() -> onConfirmClicked(view), 500);
            // Returning true consumes the action, so the keyboard's default move to the next field
            // does not happen.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validates the passwords when the confirm password input loses focus.
     */
    private void onConfirmFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            presenter.validatePasswords(buildRequest());
        }
    }

    /**
     * Hides keyboard if it is shown when it clicks on spinner.
     */
    private boolean onSpinnerTouch(View view, MotionEvent event) {
        RelayUtils.hideKeyboard(context, view);
        // Returns false so the spinner still receives the touch and opens.
        return false;
    }

    /**
     * Listener of password input.
     */
    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            presenter.validatePassword(passwordLayout.getEditText().getText().toString().trim());
        }
    }

    /**
     * On Done, submits only when isFormValid passes, whether or not Next is enabled; it builds two
     * separate forms from the same fields. Returns false so the field's default Done handling
     * still runs.
     */
    private boolean onAnswerEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (presenter.isFormValid(buildRequest())) {
                presenter.submitSecurityAnswer(buildRequest());
            }
        }
        return false;
    }

    /**
     * Shows the user ID rules.
     */
    private void onUserIdInfoClicked(View view) {
        presenter.showUserNameRules();
    }

    /**
     * Shows the password rules.
     */
    private void onPasswordInfoClicked(View view) {
        presenter.showPasswordRules();
    }

    private boolean onLayoutTouch(View view, MotionEvent event) {
        RelayUtils.hideKeyboard(context, view);
        // Returns false so the touch still reaches other handlers.
        return false;
    }

    /**
     * Passes the focus state through: gaining focus resets the availability result, and losing it
     * runs the checks and the server lookup.
     */
    private void onUserIdFocusChanged(View view, boolean hasFocus) {
        String userId = userNameInput.getText().toString().trim();
        presenter.validateUserId(userId, hasFocus);
    }

    /**
     * Marks step one as done with a check icon and no number, colours the divider, and highlights
     * step two as the current step.
     */
    private void bindProgressSteps(View view) {
        View progressLayout = view.findViewById(R.id.registration_progress);
        progressLayout.setContentDescription(getString(R.string.cd_registration_step_two));
        TextView firstStep = progressLayout.findViewById(R.id.reg_progress_address);
        View divider = progressLayout.findViewById(R.id.divider_stage_1);
        TextView secondStep = progressLayout.findViewById(R.id.reg_progress_security);
        firstStep.setBackground( ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step_green_check, null));
        firstStep.setText("");
        divider.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
        secondStep.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_step1_magenta, null));
        secondStep.setTextColor(getActivity().getResources().getColor(R.color.color_fast_scrollbar_text));
    }

    /**
     * Like the other error methods, the spoken text puts the field's description before the
     * message, while the visible error shows the message alone.
     */
    @Override
    public void showPasswordMismatch() {
        String error = getString(R.string.cd_error_confirm_password) + getString(R.string.error_password_not_match);
        RelayUtils.sendAccessibilityText(getContext(),confirmPasswordLayout,error);
        confirmPasswordLayout.setError(getString(R.string.error_password_not_match));
    }

    @Override
    public void showConfirmFieldRequired() {
        String error = getString(R.string.cd_error_confirm_password) + getString(R.string.error_field_required);
        RelayUtils.sendAccessibilityText(getContext(), confirmPasswordLayout, error);
        confirmPasswordLayout.setError(getString(R.string.error_field_required));
    }

    /**
     * Replaces the stored dialog reference, so a later dismissProgress closes this rules dialog.
     */
    @Override
    public void showUserNameRules() {
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setMessage(getString(R.string.user_name_rules_message))
                .setTitle(getString(R.string.user_name_rules_title))
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void showUserNameTooShort() {
        String error = getString(R.string.cd_error_user_id) + getString(R.string.user_name_too_short);
        RelayUtils.sendAccessibilityText(getContext(), userNameInput, error);
        userNameInput.setError(getString(R.string.user_name_too_short));
        userIdAvailableIcon.setVisibility(View.GONE);
    }

    /**
     * Only whether the message is empty matters. The presenter passes the typed ID or the server's
     * description, and either non-empty value shows the generic validation text; an empty one
     * shows the one-character rule.
     */
    @Override
    public void showUserIdError(String message) {
        String errorMessage;
        if (TextUtils.isEmpty(message)) {
            errorMessage = getString(R.string.user_name_atleast_one_char_required);
        } else {
            errorMessage = getString(R.string.user_id_validation_failed);
        }
        String error = getString(R.string.cd_error_user_id) + errorMessage;
        RelayUtils.sendAccessibilityText(getContext(), userNameInput, error);
        userNameInput.setError(errorMessage);
        userIdAvailableIcon.setVisibility(View.GONE);
    }

    /**
     * min and max are not used; the progress dialog is stored so dismissProgress can close it.
     */
    @Override
    public void showProgress(int min, int max) {
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.PROGRESS)
                .setMessage(getString(R.string.registration_in_progress))
                .setTitle(getString(R.string.validating_security))
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void hideSecurityQuestionsProgress() {
        securityQuestionsProgress.setVisibility(View.GONE);
    }

    @Override
    public void showUserNameUnavailable() {
        userIdAvailableIcon.setVisibility(View.GONE);
        String error = getString(R.string.cd_error_user_id) + getString(R.string.username_not_available);
        RelayUtils.sendAccessibilityText(getContext(), userNameInput, error);
        userNameInput.setError(getString(R.string.username_not_available));
    }

    @Override
    public void showPasswordRequired() {
        String error = getString(R.string.cd_error_password) + getString(R.string.error_field_blank);
        RelayUtils.sendAccessibilityText(getContext(), passwordLayout, error);
        passwordLayout.setError(getString(R.string.error_field_blank));
    }

    @Override
    public void hideUserIdAvailable() {
        userIdAvailableIcon.setVisibility(View.GONE);
    }

    @Override
    public void showPasswordRules() {
        dialog = new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setMessage(getString(R.string.password_rules_message))
                .setTitle(getString(R.string.password_rules_title))
                .setPositiveButton(getString(R.string.dialog_positive_OK))
                .build();
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void showUserIdProgress() {
        userIdAvailableIcon.setVisibility(View.GONE);
        userIdProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUserIdProgress() {
        userIdProgress.setVisibility(View.GONE);
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }


    @Override
    public void navigateBack() {
       // Returns to the address step by adding a new address fragment through the host callbacks.
       RegistrationAddressFragment fragment = new RegistrationAddressFragment();
       listener.addFragment(fragment, false);
    }

    /**
     * Besides clearing the message, it asks the presenter to recompute Next from the current
     * fields.
     */
    @Override
    public void clearPasswordError() {
        passwordLayout.setError(null);
        presenter.updateNextButton(buildRequest());
    }

    @Override
    public void clearConfirmError() {
        confirmPasswordLayout.setError(null);
        presenter.updateNextButton(buildRequest());
    }

    @Override
    public void dismissProgress() {
        // Closes only the last stored dialog, if there is one; the success dialog is never stored
        // here.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showUserIdAvailable() {
        userIdAvailableIcon.setVisibility(View.VISIBLE);
        // The presenter sets its availability flag before calling this, so the recomputed Next
        // sees the new result.
        presenter.updateNextButton(buildRequest());
    }

    @Override
    public void showSecurityQuestions(List securityQuestions) {
        // Each entry is read as a map with a numeric questionCode and a questionText. The code, as
        // an int, keys the text in questionCodes, and the text is added to the spinner list after
        // the prompt.
        Iterator it = securityQuestions.iterator();
        // Position 0 is the prompt, which buildRequest reads as no choice.
        questions.add(getString(R.string.security_question_prompt));
        while (it.hasNext()) {
            Map question = (Map) it.next();
            questionCodes.put(((Number) question.get("questionCode")).intValue(), question.get("questionText"));
            questions.add(question.get("questionText"));
        }
        questionsAdapter.notifyDataSetChanged();
        questionsSpinner.setEnabled(true);
        answerInput.setEnabled(true);
        // Picking a question updates the spinner's accessibility description, moves focus to the
        // answer and refreshes Next; initialized makes the listener ignore its first callback.
        questionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean initialized;

            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                if (initialized) {
                    questionsSpinner.setContentDescription((CharSequence) questions.get(position));
                    answerInput.requestFocus();
                    presenter.updateNextButton(buildRequest());
                }
                initialized = true;
            }

            public void onNothingSelected(AdapterView adapterView) {
            }
        });
    }

    @Override
    public void showSecurityAnswerError() {
        String error = getString(R.string.cd_error_security_answer) + getString(R.string.error_answer_invalid);
        RelayUtils.sendAccessibilityText(getContext(), answerInput, error);
        answerInput.setError(getString(R.string.error_answer_invalid));
       }

    @Override
    public void navigateNext() {
        EmailVerificationFragment fragment = new EmailVerificationFragment();
        listener.addFragment(fragment, true);
    }

    @Override
    public void showRegistrationSuccess(String userName) {

        // Not stored in dialog. Its Continue button goes through the presenter to navigateNext.
        new MessageDialog.AlertBuilder(MessageDialog.AlertType.INFO)
                .setMessage(getString(R.string.msg_user_name_pass_created, userName))
                .setTitle(getString(R.string.registration))
                .setPositiveButton(getString(R.string.label_continue))
                .setListener(new MessageDialog.AlertListener() {

                    @Override
                    public void onPositiveClick() {
                      presenter.proceed();
                    }
                })
                .build()
                .show(getFragmentManager(), "");

    }

    @Override
    public void showUserIdRequired() {
        userIdAvailableIcon.setVisibility(View.GONE);
        String error = getString(R.string.cd_error_user_id) + getString(R.string.error_field_required);
        RelayUtils.sendAccessibilityText(getContext(), userNameInput, error);
        userNameInput.setError(getString(R.string.error_field_required));
    }

    @Override
    public void showIncorrectPassword() {
        String error = getString(R.string.cd_error_password)+ getString(R.string.error_incorrect_password);
        RelayUtils.sendAccessibilityText(getContext(), passwordLayout,error);
        passwordLayout.setError(getString(R.string.error_incorrect_password));
    }

    @Override
    public void showUserNameTooLarge() {
        String error = getString(R.string.cd_error_user_id) + getString(R.string.user_name_too_large);
        RelayUtils.sendAccessibilityText(getContext(), userNameInput, error);
        userNameInput.setError(getString(R.string.user_name_too_large));
        userIdAvailableIcon.setVisibility(View.GONE);
    }

    @Override
    public void showSecurityQuestionsProgress() {
        securityQuestionsProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showServerError(ApiError serverError, MessageDialog.AlertInfo info) {
        // When the caller gives no info, a default listener is used; dismissing it closes the
        // stored dialog and opens support before the base dismissal runs.
        MessageDialog.AlertInfo listener = info != null ? info : new MessageDialog.AlertListener() {
            @Override
            public void onDismiss() {
                dismissProgress();
                contactSupport();
                super.onDismiss();
            }
        };
        super.showServerError(serverError, listener);
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before super, and bindViews later reads it for strings and the
        // adapter. listener stays null if the host is not an ActivityCallbacks, and both
        // navigation methods use it.
        this.context = context;
        if (context instanceof ActivityCallbacks) {
            listener = (ActivityCallbacks) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registration_next_step_two:
                // Next submits directly; whether the button can be pressed depends on
                // setNextEnabled, which the presenter drives from isFormValid.
                presenter.submitSecurityAnswer(buildRequest());
                break;
            case R.id.btnBack:
                presenter.goBack();
                break;
            case R.id.btnSupport:
                contactSupport();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_security, container, false);
        // Views must be bound first, because loadSecurityQuestions, called from initPresenter,
        // shows the list spinner that bindViews binds.
        bindViews(view);
        initPresenter();
        return view;
    }

}
